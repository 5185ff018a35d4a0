/*
 * Stand-in for the app's sign-in service, which cannot be had here: it signs in one fixed learner
 * account, a student, with a new token each time. It grants no membership.
 */
package stubs.signin;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.bean.UserItem;

import java.util.UUID;

public final class SignIn {

    private SignIn() {
    }

    public static void signIn() {
        UserItem user = new UserItem();
        user.setId("10001");
        user.setName("学生");
        user.setLoginName("student10001");
        user.setUserType("student");
        user.setToken(UUID.randomUUID().toString().replace("-", ""));
        GloableParams.setCurrUser(user);
    }
}
