package com.evrovo.book.speechhomework;

import static com.evrovo.yyb.ScreenHost.idle;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static com.evrovo.yyb.ScreenHost.waitForEnglishEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovo.book.R;
import com.evrovo.book.speechassessment.bean.SpeechEvaluationDetailItem;
import com.evrovo.book.speechassessment.bean.SpeechItem;
import com.evrovo.yyb.ScreenHost;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.signin.SignIn;

/**
 * Focused practice of one sentence, as the sentence lists open it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialitySpeechTest {

    @Before
    public void setUpHost() {
        ScreenHost.setUp();
        SignIn.signIn();
    }

    @Test
    public void sentenceIsRecordedAgainAndHandedBack() throws Exception {
        SpeechEvaluationDetailItem line = new Gson().fromJson("{\"id\":\"s1\",\"type\":\"2\",\"text\":\"I like apples.\"}",
                SpeechEvaluationDetailItem.class);
        SpeechItem item = new SpeechItem().setItem(line).setScore(40).setBookId("u1");
        SpecialitySpeechActivity activity = Robolectric.buildActivity(SpecialitySpeechActivity.class, SpecialitySpeechActivity
                .newIntent(RuntimeEnvironment.getApplication(), 3, item, 5, "", "s1", false, "", true, 1)).setup().get();
        assertEquals("40分", ((TextView) activity.findViewById(R.id.tv_score)).getText().toString());

        waitForEnglishEngine();
        activity.findViewById(R.id.btn_record).performClick();
        idle(20);
        Thread.sleep(600);
        activity.findViewById(R.id.btn_record).performClick();
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(3, result.getIntExtra("position", -1));
        assertTrue(result.getStringExtra("evaluationPath").endsWith("s1.wav"));
        assertEquals(result.getIntExtra("score", -1) + "分", ((TextView) activity.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.result_flexbox)).getChildCount());
    }
}
