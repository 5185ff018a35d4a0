/*
 * Stand-in for the app's sign-in service, which cannot be had here: it signs in one fixed learner
 * account. It grants no membership.
 */
package stubs.signin;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.UserItem;

public final class SignIn {

    private SignIn() {
    }

    public static void signIn() {
        UserItem user = new UserItem();
        user.setId("10001");
        user.setName("学生");
        GloableParams.setCurrUser(user);
    }
}
