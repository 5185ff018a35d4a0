/*
 * Tests the word look-up screen opened from the launcher's entry, against the backend started for
 * the class. search types a key and taps the search button. Single words go as JSON to the
 * dictionary path and fill the word, translation and audio views; sentences go to the translate
 * path. BackendServer.posted returns the bodies posted to a path in order, and last reads the
 * newest to check exactly what the screen sent.
 */
package com.evrovo.yyb;

import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovo.yyb.main.find.view.LookUpWordActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LookUpWordTest {

    /**
     * Backend paths whose posted bodies the tests inspect through last.
     */
    private static final String DICTIONARY = "/api/dictionary.php";
    private static final String TRANSLATE = "/api/trans/vip/translate";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * The look-up screen as the launcher's entry opens it.
     */
    private static LookUpWordActivity open() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_look_up).performClick();
        // The launcher's click records the intent it started, and that intent builds the look-up
        // screen.
        return Robolectric.buildActivity(LookUpWordActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    private static void search(LookUpWordActivity activity, String key) {
        activity.<EditText>findViewById(R.id.et_key).setText(key);
        activity.findViewById(R.id.btn_search).performClick();
    }

    private static String text(LookUpWordActivity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void wordIsLookedUpLowerCasedWithTranslationAndAudio() throws Exception {
        LookUpWordActivity activity = open();
        search(activity, "Hello");
        waitFor(() -> !text(activity, R.id.tv_word).isEmpty());
        // The word comes back lower-cased.
        assertEquals("hello", text(activity, R.id.tv_word));
        // The translation has a phonetics line and then one line per part of speech; the audio
        // view lists both audio URLs, one per line.
        assertEquals("英 [həˈləʊ]  美 [həˈloʊ]\nint. 喂；你好\nn. 招呼；问候", text(activity, R.id.tv_translation));
        assertEquals("http://127.0.0.1:18765/audio/hello_en.wav\nhttp://127.0.0.1:18765/audio/hello_am.wav", text(activity, R.id.tv_audio));
    }

    @Test
    public void sentenceIsTranslatedToChinese() throws Exception {
        LookUpWordActivity activity = open();
        search(activity, "good morning");
        waitFor(() -> !text(activity, R.id.tv_translation).isEmpty());
        assertEquals("good morning", text(activity, R.id.tv_word));
        assertEquals("早上好", text(activity, R.id.tv_translation));
        // A translated sentence has no audio, so the audio view stays empty.
        assertEquals("", text(activity, R.id.tv_audio));
    }

    /**
     * A key with no answer is dropped by the presenter: the screen, cleared by the search, stays
     * empty.
     */
    @Test
    public void unknownAndEmptyKeysLeaveTheScreenEmpty() throws Exception {
        LookUpWordActivity activity = open();
        search(activity, "Hello");
        waitFor(() -> !text(activity, R.id.tv_word).isEmpty());
        for (String key : new String[]{"xyzzy", ""}) {
            // The count is taken before searching, so the wait ends only on this search's own
            // request.
            int sent = BackendServer.posted(DICTIONARY).size();
            search(activity, key);
            waitFor(() -> BackendServer.posted(DICTIONARY).size() > sent);
            // waitFor only proves the request went out. The sleep and idle let the reply come back
            // and be handled on the main thread before the views are checked.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // Even the empty key is posted to the dictionary, as {"w":""}.
            assertEquals("{\"w\":\"" + key + "\"}", last(DICTIONARY));
            assertEquals("", text(activity, R.id.tv_word));
            assertEquals("", text(activity, R.id.tv_translation));
        }
    }

    /**
     * A space or a Chinese character makes a sentence (Chinese to English, other to Chinese);
     * Chinese punctuation alone does not.
     */
    @Test
    public void keysAreSortedIntoWordsAndSentences() throws Exception {
        LookUpWordActivity activity = open();
        search(activity, "我喜欢苹果");
        waitFor(() -> !text(activity, R.id.tv_translation).isEmpty());
        assertEquals("i like apples", text(activity, R.id.tv_translation));
        // A Chinese key goes to the translate path from auto to en.
        assertEquals("{\"q\":\"我喜欢苹果\",\"from\":\"auto\",\"to\":\"en\"}", last(TRANSLATE));
        int sent = BackendServer.posted(DICTIONARY).size();
        search(activity, "Apple，");
        waitFor(() -> BackendServer.posted(DICTIONARY).size() > sent);
        // "Apple，" has no space and no Chinese character, so it stays a word: it is lower-cased
        // and sent to the dictionary with the Chinese comma kept.
        assertEquals("{\"w\":\"apple，\"}", last(DICTIONARY));
    }

    private static String last(String path) {
        // Throws when nothing has been posted to the path yet, since the index would be -1.
        return BackendServer.posted(path).get(BackendServer.posted(path).size() - 1);
    }
}
