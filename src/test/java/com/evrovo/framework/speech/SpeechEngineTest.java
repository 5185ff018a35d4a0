/*
 * Robolectric tests of the speech engines: which engine class each subject and membership pair
 * gets, which evaluator path each module id selects, and how results come back. Before each test,
 * the English engine is awaited and pointed at the cache dir, and its listener collects every
 * result into results. evaluate runs a start followed by an immediate stop and returns the first
 * collected result. A test that evaluates again must therefore clear results first.
 */
package com.evrovo.framework.speech;

import static com.evrovo.yyb.LauncherActivityTest.pause;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrovo.framework.app.BaseApp;
import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.speech.model.SpeechDetails;
import com.evrovo.framework.speech.model.SpeechListener;
import com.evrovo.framework.speech.model.SpeechResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * The rules the speech jobs rest on: which engine serves a call, and how results are shaped.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechEngineTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test. Only
     * onResult adds to it.
     */
    private final List<SpeechResult> results = new ArrayList<>();
    private Speech english;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void readyEngine() throws Exception {
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("english", false).isReady());
        english = XSEngineMgr.getInstance().getSpeech("english", false);
        // Recordings go under the app's cache dir.
        english.setEvaluatorPath(BaseApp.getInstance().getCacheDir().getAbsolutePath() + "/");
        // Only results matter here, so every other callback is left empty.
        english.setSpeechListener(new SpeechListener() {
            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onVolumeChanged(int volume) {
            }

            @Override
            public void onProgress(int progress, int max) {
            }

            @Override
            public void onResult(SpeechResult result) {
                results.add(result);
            }

            @Override
            public void onError(int errorCode, String message) {
            }

            @Override
            public void onUpdate(int update) {
            }
        });
        pause();
    }

    private SpeechResult evaluate(String text) throws Exception {
        // The start must be accepted. It is then stopped at once, with no audio in between.
        assertTrue(english.startEvaluator(2, "rules", text, 10000));
        english.stopEvaluator();
        waitFor(() -> !results.isEmpty());
        // Always returns the first result, so a stale earlier result would be returned unless
        // results was cleared.
        return results.get(0);
    }

    @Test
    public void engineIsChosenBySubjectAndMembership() {
        XSEngineMgr mgr = XSEngineMgr.getInstance();
        // English without membership gets SingSoundSpeech, and with membership gets
        // NativeSingSoundSpeech. Chinese and a null subject both get SingSoundCnSpeech.
        assertTrue(mgr.getSpeech("english", false) instanceof SingSoundSpeech);
        assertTrue(mgr.getSpeech("english", true) instanceof NativeSingSoundSpeech);
        assertTrue(mgr.getSpeech("chinese", true) instanceof SingSoundCnSpeech);
        assertTrue(mgr.getSpeech(null, false) instanceof SingSoundCnSpeech);
    }

    @Test
    public void iflytekServesOnlyWholeModuleIdsOfTheSettings() throws Exception {
        // Waits for the system settings that the module-id choice reads.
        waitFor(() -> GloableParams.getBaseConstants().getSysSet() != null);
        EvalEngineMgr mgr = EvalEngineMgr.getInstance();
        // Sets each engine's path by resuming with a module id of that engine: 52 for the iflytek
        // path, 5 for the other.
        mgr.onResume("english", "52", false);
        mgr.setEvaluatorPath("/iflytek/");
        mgr.onResume("english", "5", false);
        mgr.setEvaluatorPath("/xs/");
        for (String moduleId : Arrays.asList("52", "521", "5", "", null)) {
            mgr.onResume("english", moduleId, false);
            // 52 and 521 resolve to the iflytek path. 5, the empty string and null resolve to
            // /xs/. The path is the prefix followed by the name and .wav.
            String expected = "52".equals(moduleId) || "521".equals(moduleId) ? "/iflytek/a.wav" : "/xs/a.wav";
            // String.valueOf labels the null case as "null" in a failure message.
            assertEquals(String.valueOf(moduleId), expected, mgr.getEvaluatorPath("a"));
        }
    }

    @Test
    public void interjectionsScoreFullMarks() throws Exception {
        SpeechResult result = evaluate("Wow, good job");
        SpeechDetails wow = result.getDetails().get(0);
        // The first word keeps its trailing comma and scores 100. The three words give three
        // details.
        assertEquals("Wow,", wow.getContent());
        assertEquals(100, wow.getScore());
        assertEquals(3, result.getDetails().size());

        results.clear();
        pause();
        result = evaluate("Oops! Wow!");
        // A sentence of interjections alone scores 100 overall and 100 in each of its two details.
        assertEquals(100f, result.getOverall(), 0f);
        for (SpeechDetails details : result.getDetails()) {
            assertEquals(100, details.getScore());
        }
        assertEquals(2, result.getDetails().size());

        // An interjection after a double space keeps its place among the words.
        results.clear();
        pause();
        result = evaluate("Good  wow job");
        // The double space does not create an empty detail, so wow stays at index 1.
        assertEquals("wow", result.getDetails().get(1).getContent());
    }

    @Test
    public void fourthStopWithoutResultEndsTheWait() throws Exception {
        // Four stops with no start: the fourth produces exactly one result, with no details.
        for (int i = 0; i < 4; i++) {
            english.stopEvaluator();
        }
        assertEquals(1, results.size());
        assertNull(results.get(0).getDetails());
    }

    @Test
    public void wordsAreColouredByScore() {
        SpeechResult result = new SpeechResult();
        // MORNING is upper case, zzz is not in the sentence, and the four scores span the three
        // colour bands.
        result.setDetails(Arrays.asList(details("good", 95), details("MORNING", 70), details("zzz", 10), details("everyone", 59)));
        // 95 is green, 70 is yellow and 59 is red. Words are matched regardless of case and keep
        // the sentence's casing, punctuation stays outside the tags, and zzz adds nothing.
        assertEquals("<font color='#37CE8D'>Good</font> <font color='#FEBF17'>morning</font>, <font color='#FE3B14'>everyone</font>",
                MySpeech.createColorText(null, "Good morning, everyone", result));
    }

    private static SpeechDetails details(String content, int score) {
        SpeechDetails details = new SpeechDetails();
        details.setContent(content);
        details.setScore(score);
        return details;
    }
}
