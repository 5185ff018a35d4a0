/*
 * Builds the recitation report screen directly from a speech result and a text bean, with no
 * backend, and checks the medal, the score figures, the text colouring and the weak-paragraph
 * list. open fills a SpeechResult with a chosen overall score, fixed fluency, integrity and
 * accuracy, and one paragraph detail per given score. It passes the result through a Parcel,
 * parses the bean from JSON with Gson, and lays out the list so its rows exist. Each test passes
 * only the scores it needs and reads views back by id.
 */
package com.evrovo.book.recitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrovo.book.R;
import com.evrovo.book.datalist.model.bean.TextReciteInfoBean;
import com.evrovo.framework.speech.model.NewSpeechDetails;
import com.evrovo.framework.speech.model.SpeechFluency;
import com.evrovo.framework.speech.model.SpeechResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The report of a recitation, opened as the recite screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTextReciteReportTest {

    /**
     * A dialogue of four lines. Only the first two have a speaker name, which the report prints
     * before the line followed by a colon.
     */
    private static final String DIALOGUE = "{\"id\":\"rt1\",\"type\":\"1\",\"mp3File\":\"http://127.0.0.1:18765/audio/recite_1.wav\","
            + "\"textReciteDetailApiVOList\":[{\"nickName\":\"Tom\",\"content\":\"Hi!\"},{\"nickName\":\"Amy\",\"content\":\"Hello!\"},"
            + "{\"content\":\"Bye.\"},{\"content\":\"See you.\"}]}";

    @Before
    public void setUp() {
        // Every audio source reports 1000 ms, so replay has something to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Paragraph scores are used in order: detail i gets the text "line i" and the i-th score, and
     * for a dialogue it matches the bean's line at that index.
     */
    private static NewTextReciteReportActivity open(String bean, float overall, float... paragraphScores) {
        SpeechResult result = new SpeechResult();
        result.setOverall(overall);
        SpeechFluency fluency = new SpeechFluency();
        // Fluency is 81.9, integrity 92 and accuracy 70.5, and the report shows 81, 92 and "70",
        // dropping the decimals.
        fluency.setOverall(81.9f);
        result.setFluency(fluency);
        result.setIntegrity(92);
        result.setAccuracy(70.5f);
        List<NewSpeechDetails> details = new ArrayList<>();
        for (int i = 0; i < paragraphScores.length; i++) {
            NewSpeechDetails detail = new NewSpeechDetails();
            detail.setText("line " + i);
            detail.setScore(paragraphScores[i]);
            details.add(detail);
        }
        result.setParagraphDetails(details);
        TextReciteInfoBean info = new com.google.gson.Gson().fromJson(bean, TextReciteInfoBean.class);
        NewTextReciteReportActivity activity = Robolectric.buildActivity(NewTextReciteReportActivity.class,
                NewTextReciteReportActivity.newIntent(RuntimeEnvironment.getApplication(),
                        parcelled(result), "http://127.0.0.1:18765/audio/recite_2.wav", info)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Laying the list out at 1000 by 2000 binds its rows, so getChildAt returns them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return activity;
    }

    /**
     * The result as the recite screen hands it on, through a Parcel.
     */
    private static SpeechResult parcelled(SpeechResult result) {
        // Writing the result and reading it back from position 0 means the report receives what
        // survives parcelling.
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return SpeechResult.CREATOR.createFromParcel(parcel);
    }

    private static int medal(NewTextReciteReportActivity activity) {
        // Returns the resource id that the medal's drawable was created from.
        return shadowOf(activity.<ImageView>findViewById(R.id.iv_image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reportShowsMedalScoreBarsWeakParagraphsAndReplays() {
        // Overall 75.8, with paragraph scores 80, 40, 30 and 95 for the four dialogue lines.
        NewTextReciteReportActivity activity = open(DIALOGUE, 75.8f, 80, 40, 30, 95);
        assertEquals(R.drawable.dubbing_medal_good, medal(activity));
        // 75.8 is shown as 75, so the score is truncated, not rounded.
        assertEquals("75", activity.<TextView>findViewById(R.id.tv_score).getText().toString());
        assertEquals(81, activity.<SeekBar>findViewById(R.id.coherence_seekbar).getProgress());
        assertEquals(92, activity.<SeekBar>findViewById(R.id.completeness_seekbar).getProgress());
        assertEquals("70", activity.<TextView>findViewById(R.id.accuracy_num_textview).getText().toString());

        Spanned content = (Spanned) activity.<TextView>findViewById(R.id.tv_content).getText();
        assertEquals("Tom:Hi!\n\nAmy:Hello!\n\nBye.\n\nSee you.\n", content.toString());
        StringBuilder red = new StringBuilder();
        // Only the lines scored 40 and 30, the second and third, carry a colour span, and each is
        // 0xFFFE3B14. The lines scored 80 and 95 get no span.
        for (ForegroundColorSpan span : content.getSpans(0, content.length(), ForegroundColorSpan.class)) {
            assertEquals(0xFFFE3B14, span.getForegroundColor());
            red.append(content.subSequence(content.getSpanStart(span), content.getSpanEnd(span))).append('|');
        }
        assertEquals("Hello!|Bye.|", red.toString());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Two weak lines are listed, lowest first, so row 0 is "Bye." at 30 ahead of "Hello!" at
        // 40.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bye.", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("30分", ((TextView) list.getChildAt(0).findViewById(R.id.tv_score)).getText().toString());

        // Replay plays the recording, and its icon becomes a running frame animation.
        activity.findViewById(R.id.iv_replay).performClick();
        ImageView replay = activity.findViewById(R.id.iv_replay);
        assertTrue(((AnimationDrawable) replay.getDrawable()).isRunning());
    }

    /**
     * The overall score is truncated before the medal is chosen: under 60 medium, under 90 good,
     * else the top medal.
     */
    @Test
    public void medalFollowsTruncatedScore() {
        // 59.9 truncates to 59, which gives medium. 60 and 89.9 (read as 89) give good, and 90
        // gives the top medal.
        assertEquals(R.drawable.dubbing_medal_medium, medal(open(DIALOGUE, 59.9f, 70)));
        assertEquals(R.drawable.dubbing_medal_good, medal(open(DIALOGUE, 60, 70)));
        assertEquals(R.drawable.dubbing_medal_good, medal(open(DIALOGUE, 89.9f, 70)));
        assertEquals(R.drawable.new_text_recite_report_left_icon, medal(open(DIALOGUE, 90, 70)));
    }

    /**
     * At most the three lowest paragraphs under 50 are listed; with none under 50, or no
     * paragraph scores at all, the list is hidden.
     */
    @Test
    public void weakParagraphListKeepsThreeLowestOrHides() {
        // Scores 45, 10, 30 and 20 are all under 50. The three lowest stay in ascending order, 10
        // "Hello!", 20 "See you." and 30 "Bye.", and "Hi!" at 45 is dropped.
        RecyclerView list = open(DIALOGUE, 40, 45, 10, 30, 20).findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Hello!", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Bye.", ((TextView) list.getChildAt(2).findViewById(R.id.tv_content)).getText().toString());
        // 50 is not under 50, so the container is hidden. The last case hides it because there are
        // no paragraph details at all.
        assertEquals(View.GONE, open(DIALOGUE, 80, 50, 90).findViewById(R.id.ll_container).getVisibility());
        assertEquals(View.GONE, open(DIALOGUE, 80).findViewById(R.id.ll_container).getVisibility());
    }

    /**
     * A passage is coloured paragraph by paragraph from the result, and its weak paragraphs are
     * listed with the recognised text.
     */
    @Test
    public void passageIsColouredFromTheResult() {
        // A type-2 passage with a single line that contains both detail texts, so the spans are
        // placed where each detail's text appears within that line.
        String passage = "{\"id\":\"rt2\",\"type\":\"2\",\"textReciteDetailApiVOList\":[{\"content\":\"line 0 and line 1\"}]}";
        NewTextReciteReportActivity activity = open(passage, 70, 95, 40);
        Spanned content = (Spanned) activity.<TextView>findViewById(R.id.tv_content).getText();
        ForegroundColorSpan[] spans = content.getSpans(0, content.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // The detail scored 95 gets 0xFF37CE8D and the one scored 40 gets 0xFFFE3B14.
        assertEquals(0xFF37CE8D, spans[0].getForegroundColor());
        assertEquals(0xFFFE3B14, spans[1].getForegroundColor());
        assertEquals("line 1", content.subSequence(content.getSpanStart(spans[1]), content.getSpanEnd(spans[1])).toString());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        // The weak list shows the detail's recognised text.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString().equals("line 1"));
    }
}
