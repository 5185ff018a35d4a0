package com.evrovo.yyb.point.sign;

import android.content.Context;
import android.content.Intent;

/**
 * The daily check-in of a student who is no member; the server gives a student's points.
 */
public class SignStudentActivity extends SignActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, SignStudentActivity.class);
    }
}
