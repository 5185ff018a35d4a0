/*
 * Each test opens the pinyin game screen through the launcher's entry and plays the page's part
 * through the helpers below. A local backend, started once for the class, serves the page, its
 * audio and images, takes uploads, and keeps every body posted to it, so tests can count the
 * record posts before and after. Quick replies are read after the main looper is idled, and slower
 * ones (engine readiness, recordings, uploads, finishing) are awaited with waitFor. The After hook
 * puts the payment service and the signed-in user back, so each test starts as user 10001.
 */
package com.evrovo.yyb;

import static com.evrovo.yyb.LauncherActivityTest.pause;
import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovo.framework.base.GloableParams;
import com.evrovo.framework.database.DBHelper;
import com.evrovo.framework.speech.XSEngineMgr;
import com.evrovo.yyb.pinyinstreet.PinyinGameWebActivity;
import com.evrovo.yyb.pinyinstreet.bean.PinyinStreetInfo;
import com.evrovo.yyb.pay.model.PayListenerUtils;
import com.evrovo.yyb.point.sign.SignActivity;
import com.evrovo.yyb.point.sign.SignStudentActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import stubs.billing.Cashier;
import stubs.signin.SignIn;

/**
 * The pinyin game page as the launcher opens it. The page's JavaScript does not run here, so the
 * tests call the bridge object the screen hands the web view, as the page would, and read the
 * answers the screen sends back to the page (its last evaluated JavaScript).
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinGameWebTest {

    /**
     * The address the launcher's entry loads; the screen adds ?userId= with the current user's id
     * to it, and the link test uses it as an address that is let through.
     */
    private static final String GAME_URL = "http://127.0.0.1:18765/pinyin/game.html";
    /**
     * The endpoint that stores a played street game; tests compare how many bodies were posted to
     * it before and after a message to tell whether a record went out.
     */
    private static final String RECORD = "/api/chinese/v50/pinyinstreet/savestreetuserrecord";

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * The app-wide stand-ins and user are as the app starts them.
     */
    @After
    public void reset() {
        // Clears what payOutcomesReachThePageOnce installs, so no payment answer outlives its
        // test.
        Cashier.setService(null);
        // Signing in again resets the current user, which some tests change (id 10002, type
        // teacher); the rest assume id 10001.
        SignIn.signIn();
    }

    /**
     * The game page of the launcher's entry: the street's first game.
     */
    private static ActivityController<PinyinGameWebActivity> open() throws Exception {
        // A new launcher each time, so every call yields a fresh game screen with its own web view
        // and bridge.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_pinyin_game).performClick();
        // The entry's Intent may be queued only after the looper runs, so it is awaited; peek
        // leaves it queued for the get below.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        // The game screen is built from the launcher's own Intent, so it gets exactly the extras
        // the entry put there.
        return Robolectric.buildActivity(PinyinGameWebActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    private static WebView webView(Activity activity) {
        // The web view is found as child 0 of the web_view_main container, not by an id of its
        // own, so this cast relies on it being that container's first child.
        return (WebView) activity.<LinearLayout>findViewById(R.id.web_view_main).getChildAt(0);
    }

    /**
     * Posts a message to the screen the way the page does, and runs what it posted.
     */
    private static void post(Activity activity, String json) {
        ((PinyinGameWebActivity) shadowOf(webView(activity)).getJavascriptInterface("yybJsInterface")).postMessage(json);
        // After this idle, sent() gives the reply to this message when the screen answers on the
        // main thread; answers that take longer are awaited with waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last message the screen sent to the page.
     */
    private static JSONObject sent(Activity activity) throws Exception {
        // Only the last script is kept, so a reply replaced by a later one is lost; callers read
        // straight after the message they care about.
        String js = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        // The script is the failure message, so a script of another shape shows in the report.
        assertTrue(js, js.startsWith("yybJSBridge.receiveMessage(") && js.endsWith(")"));
        // The argument lies between the first '(' and the final ')': the prefix
        // yybJSBridge.receiveMessage( is 27 characters, its '(' is at index 26, so parsing starts
        // at 27 and drops the last character.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 1));
    }

    /**
     * Wraps sent for use inside waitFor lambdas, since a BooleanSupplier cannot throw checked
     * exceptions; a JSON error becomes an AssertionError and fails the test at once.
     */
    private static String sentName(Activity activity) {
        try {
            return sent(activity).getString("bridgeName");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherOpensTheStreetsFirstGamePage() throws Exception {
        PinyinGameWebActivity activity = open().get();
        WebView webView = webView(activity);
        // The query is the signed-in user's id, 10001 after the reset.
        assertEquals(GAME_URL + "?userId=10001", shadowOf(webView).getLastLoadedUrl());
        // The Referer sent with the load is the root of the game's address.
        assertEquals("http://127.0.0.1:18765/", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The screen tells the page it resumed when setup brings it to resumed, so onResume is the
        // first reply of any opened screen; later tests use it to show that nothing was sent
        // since.
        assertEquals("onResume", sent(activity).getString("bridgeName"));
        // The served page itself calls the interface name the tests post through.
        assertTrue(new String(read(GAME_URL)).contains("yybJsInterface.postMessage"));
    }

    @Test
    public void pageEvaluatesPinyinWithTheChineseEngine() throws Exception {
        PinyinGameWebActivity activity = open().get();
        // Evaluation requests are sent only once the chinese engine reports ready, which can come
        // after open returns.
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("chinese", false).isReady());
        post(activity, "{\"bridgeName\":\"sendEvaluating\",\"callbackId\":\"7\",\"data\":{\"id\":\"py_ba\",\"coreType\":\"cn.word.raw\",\"content\":\"八\",\"time\":\"5000\"}}");
        // The first request, callback id 7, has started when the engine turns into an evaluator.
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("chinese", false).isEvaluator());
        pause();
        // A second request while the first is still running is refused with a toast and starts
        // nothing.
        post(activity, "{\"bridgeName\":\"sendEvaluating\",\"callbackId\":\"8\",\"data\":{\"id\":\"py_pa\",\"coreType\":\"cn.word.raw\",\"content\":\"怕\",\"time\":\"5000\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在进行评测...", ShadowToast.getTextOfLatestToast());
        // Stopping ends the first take; its answer arrives later and carries callback 7 of the
        // first request, not 8.
        post(activity, "{\"bridgeName\":\"stopEvaluating\"}");
        waitFor(() -> "sendEvaluating".equals(sentName(activity)));
        JSONObject answer = sent(activity);
        assertEquals("7", answer.getString("callbackId"));
        assertEquals(1, answer.getJSONObject("data").getInt("code"));
        // The score is a decimal number string, such as 85 or 85.5.
        assertTrue(answer.getJSONObject("data").getString("score").matches("\\d+(\\.\\d+)?"));
        File recording = new File(answer.getJSONObject("data").getString("file"));
        // The recording file is named after the request's id plus .wav.
        assertEquals("py_ba.wav", recording.getName());
        // More than 44 bytes means the WAV file holds samples after its standard 44-byte header.
        assertTrue(recording.length() > 44);
    }

    /**
     * Leaving the game while an evaluation it asked for waits to start ends quietly, with none
     * started.
     */
    @Test
    public void leavingBeforeTheEvaluationStartsStartsNone() throws Exception {
        ActivityController<PinyinGameWebActivity> controller = open();
        waitFor(() -> XSEngineMgr.getInstance().getSpeech("chinese", false).isReady());
        // Posted while the engine is ready but before any start is seen; the screen is torn down
        // straight after.
        post(controller.get(), "{\"bridgeName\":\"sendEvaluating\",\"callbackId\":\"7\",\"data\":{\"id\":\"py_ba\",\"coreType\":\"cn.word.raw\",\"content\":\"八\",\"time\":\"5000\"}}");
        controller.pause().stop().destroy();
        // The clock moves on a second and the looper runs, so a start still queued would have run
        // by now; the evaluator must still be idle.
        ScreenHost.idle(1000);
        assertFalse(XSEngineMgr.getInstance().getSpeech("chinese", false).isEvaluator());
    }

    /**
     * The page's audio plays and the page is told when it has played; asked again with type 1 it
     * plays again from the start.
     */
    @Test
    public void pageAudioPlaysAndTellsThePageItEnded() throws Exception {
        // Every media source reports 300 ms, so a play completes once the looper has run that
        // long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        PinyinGameWebActivity activity = open().get();
        String play = "{\"bridgeName\":\"audioPlayer\",\"callbackId\":\"9\",\"data\":{\"url\":\"http://127.0.0.1:18765/audio/pinyin_ba.wav\",\"type\":1}}";
        // The same request is sent twice, to check that a second play of type 1 plays through and
        // answers too.
        for (int i = 0; i < 2; i++) {
            post(activity, play);
            waitFor(() -> "audioPlayer".equals(sentName(activity)));
            assertEquals("9", sent(activity).getString("callbackId"));
            assertEquals(1, sent(activity).getJSONObject("data").getInt("code"));
            // getUserId makes setUserId the last reply, so the next round's wait for audioPlayer
            // passes only on a fresh answer.
            post(activity, "{\"bridgeName\":\"getUserId\"}");
        }
    }

    @Test
    public void pageRecordingIsUploadedAndItsAddressHandedBack() throws Exception {
        // Granted here; without it the screen asks for the permission instead, as the next test
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PinyinGameWebActivity activity = open().get();
        // time is in milliseconds: a 300 ms recording with id py_ba_record.
        post(activity, "{\"bridgeName\":\"sendRecording\",\"callbackId\":\"3\",\"data\":{\"id\":\"py_ba_record\",\"time\":\"300\"}}");
        waitFor(() -> "sendRecording".equals(sentName(activity)));
        JSONObject answer = sent(activity);
        assertEquals("3", answer.getString("callbackId"));
        // data.file holds the uploaded file's address on the backend, not a local path.
        String address = answer.getJSONObject("data").getString("file");
        assertTrue(address, address.startsWith("http://127.0.0.1:18765/oss/"));
        byte[] recorded = Files.readAllBytes(new File(activity.getCacheDir(), "record/py_ba_record.wav").toPath());
        // A 44-byte header plus 300 ms at 16000 samples a second, two bytes each: 44 + 16000 * 2 *
        // 300 / 1000 = 44 + 9600 = 9644 bytes.
        assertEquals(44 + 16000 * 2 * 300 / 1000, recorded.length);
        // The address serves back exactly the saved bytes, so the whole file was uploaded.
        assertArrayEquals(recorded, read(address));
    }

    @Test
    public void recordingWithoutMicrophonePermissionAsksForIt() throws Exception {
        PinyinGameWebActivity activity = open().get();
        post(activity, "{\"bridgeName\":\"sendRecording\",\"callbackId\":\"3\",\"data\":{\"id\":\"py_ba_record\",\"time\":\"300\"}}");
        // The only effect is the permission request; no reply is sent, so the last message is
        // still the onResume of opening.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("onResume", sentName(activity));
    }

    @Test
    public void pagePictureIsSavedToTheGallery() throws Exception {
        // Write permission lets the picture go to the public Pictures directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PinyinGameWebActivity activity = open().get();
        // The PNG is fetched from the backend and sent as a base64 data URL inside imgData.
        String png = Base64.getEncoder().encodeToString(read("http://127.0.0.1:18765/images/share_icon.png"));
        post(activity, "{\"bridgeName\":\"h5SaveImageToAlbum\",\"data\":{\"imgData\":\"data:image/png;base64," + png + "\"}}");
        assertEquals("图片保存相册成功", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file in Pictures, so the save wrote one file and nothing else.
        assertEquals(1, saved.length);
        // The name is h5_ followed by digits and .png; its bytes equal the decoded picture.
        assertTrue(saved[0].getName().matches("h5_\\d+\\.png"));
        assertArrayEquals(read("http://127.0.0.1:18765/images/share_icon.png"), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void payIsAnsweredUnpaid() throws Exception {
        PinyinGameWebActivity activity = open().get();
        // payInfo is a JSON string inside the data, hence the doubled escaping.
        post(activity, "{\"bridgeName\":\"goAliPay\",\"callbackId\":\"4\",\"data\":{\"payInfo\":\"{\\\"orderInfo\\\":\\\"order=py_pack_1\\\"}\"}}");
        JSONObject answer = sent(activity);
        // With no payment service set, goAliPay is answered with setPayResult, code 0 and type 2.
        assertEquals("setPayResult", answer.getString("bridgeName"));
        assertEquals(0, answer.getJSONObject("data").getInt("code"));
        assertEquals("未支付", answer.getJSONObject("data").getString("result"));
        assertEquals(2, answer.getJSONObject("data").getInt("type"));
    }

    /**
     * What the payment service answers reaches the page as the code of setPayResult, with the
     * channel as its type: paid 1, cancelled 2.
     */
    @Test
    public void payOutcomesReachThePageOnce() throws Exception {
        PinyinGameWebActivity activity = open().get();
        String wxPay = "{\"bridgeName\":\"goWXPay\",\"callbackId\":\"5\",\"data\":{\"payInfo\":\"{\\\"prepayid\\\":\\\"wx_1\\\"}\"}}";
        // The service answers paid only for channel wxpay and order wx_1, so a paid reply shows
        // that goWXPay hands on its prepayid as the order and wxpay as the channel.
        Cashier.setService((channel, order, callback) -> callback.onPayResult(
                "wxpay".equals(channel) && "wx_1".equals(order) ? Cashier.PAID : Cashier.UNPAID, ""));
        post(activity, wxPay);
        // Paid arrives as code 1, and goWXPay's channel as type 1.
        assertEquals(1, sent(activity).getJSONObject("data").getInt("code"));
        assertEquals(1, sent(activity).getJSONObject("data").getInt("type"));
        // A cancel from the service arrives as code 2.
        Cashier.setService((channel, order, callback) -> callback.onPayResult(Cashier.CANCELLED, ""));
        post(activity, wxPay);
        assertEquals(2, sent(activity).getJSONObject("data").getInt("code"));
        // setUserId now stands as the last reply, so a setPayResult sent after it would show.
        post(activity, "{\"bridgeName\":\"getUserId\"}");
        // An outcome with no payment of the page's under way is not handed on.
        PayListenerUtils.getInstance(activity).notifySuccess();
        assertEquals("setUserId", sentName(activity));
    }

    @Test
    public void finishedGameIsRecordedAndTheCallerToldToRefresh() throws Exception {
        PinyinGameWebActivity activity = open().get();
        // Counting first keeps the check apart from records that other tests posted to the shared
        // backend.
        int sent = BackendServer.posted(RECORD).size();
        post(activity, "{\"bridgeName\":\"gameOverMessage\",\"data\":{\"isfinish\":true}}");
        // The record is read only once the screen is finishing, and it must have been posted by
        // then.
        waitFor(activity::isFinishing);
        // The body for user 10001 and the street py1 of the launcher's entry, with type "2".
        assertEquals("{\"userId\":\"10001\",\"type\":\"2\",\"streetId\":\"py1\"}", BackendServer.posted(RECORD).get(sent));
        // The caller gets RESULT_OK and refresh true.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refresh", false));

        // Opened again, the street hands the game back finished: it is not recorded again.
        PinyinGameWebActivity again = open().get();
        // This time isfinish true closes the screen with no wait, and the record count stays one
        // above the start.
        post(again, "{\"bridgeName\":\"gameOverMessage\",\"data\":{\"isfinish\":true}}");
        assertTrue(again.isFinishing());
        assertEquals(sent + 1, BackendServer.posted(RECORD).size());
    }

    /**
     * Only an unfinished game is recorded, once; the page closes the screen only when it says so.
     */
    @Test
    public void gameIsRecordedOnlyWhenUnfinishedAndOnce() throws Exception {
        // A learner of its own, for whom the game is still unfinished.
        SignIn.signIn();
        // The id is changed on the signed-in user after sign-in; the reset signs in again after
        // the test.
        GloableParams.getCurrUser().setId("10002");
        PinyinGameWebActivity activity = open().get();
        // The count is taken after opening, so only posts caused by the messages below are
        // counted.
        int sent = BackendServer.posted(RECORD).size();
        // isfinish false: the game is recorded, but the screen stays open.
        post(activity, "{\"bridgeName\":\"gameOverMessage\",\"data\":{\"isfinish\":false}}");
        waitFor(() -> BackendServer.posted(RECORD).size() > sent);
        // The sleep and idle let the backend's reply reach the main thread before the second
        // message.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // A second game-over from the same screen must not post again.
        post(activity, "{\"bridgeName\":\"gameOverMessage\",\"data\":{\"isfinish\":false}}");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent + 1, BackendServer.posted(RECORD).size());
        assertFalse(activity.isFinishing());

        // An entry built by hand with game flag "1", for which the screen treats the game as done.
        PinyinStreetInfo.ListEntity finished = new PinyinStreetInfo.ListEntity();
        finished.setId("py2");
        finished.setGameFlag("1");
        Context context = RuntimeEnvironment.getApplication();
        // newIntent builds the screen's Intent from the address and the entry, without the
        // launcher.
        PinyinGameWebActivity other = Robolectric.buildActivity(PinyinGameWebActivity.class,
                PinyinGameWebActivity.newIntent(context, GAME_URL, finished)).setup().get();
        post(other, "{\"bridgeName\":\"gameOverMessage\",\"data\":{\"isfinish\":true}}");
        // Even with isfinish true, the screen only closes here.
        assertTrue(other.isFinishing());
        // The sleep gives a record post time to show before the count is checked.
        Thread.sleep(300);
        assertEquals(sent + 1, BackendServer.posted(RECORD).size());
    }

    /**
     * A student who is no member checks in on the student screen, a teacher on the other; the
     * day's points come once.
     */
    @Test
    public void signOpensTheCheckInOfTheUsersKind() throws Exception {
        PinyinGameWebActivity activity = open().get();
        post(activity, "{\"bridgeName\":\"goSign\"}");
        // goSign starts the check-in screen that fits the current user; the default user gets the
        // student one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignStudentActivity.class.getName(), intent.getComponent().getClassName());
        // The Intent is built into a SignActivity variable, so the student check-in screen is a
        // subclass of it.
        SignActivity sign = Robolectric.buildActivity(SignStudentActivity.class, intent).setup().get();
        TextView info = sign.findViewById(R.id.tv_sign_info);
        sign.findViewById(R.id.btn_sign).performClick();
        // The check-in result reaches the text view only later, so it is awaited.
        waitFor(() -> info.getText().toString().startsWith("签到成功"));
        // Five points are added, followed by the new total.
        assertTrue(info.getText().toString().matches("签到成功，积分 \\+5，共 \\d+ 积分"));
        sign.findViewById(R.id.btn_sign).performClick();
        // A second check-in the same day gets the already-checked-in text, without points.
        waitFor(() -> info.getText().toString().startsWith("今天已签到"));

        // A change of type on the live user is enough; goSign reads it each time it is called.
        GloableParams.getCurrUser().setUserType("teacher");
        post(activity, "{\"bridgeName\":\"goSign\"}");
        assertEquals(SignActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageKeepsItsValuesInTheApp() throws Exception {
        PinyinGameWebActivity activity = open().get();
        post(activity, "{\"bridgeName\":\"setStoreCache\",\"data\":{\"key\":\"level\",\"value\":\"3\"}}");
        JSONObject data = sent(activity).getJSONObject("data");
        // setStoreCache answers setResult with code 1, type 0 and the key it stored.
        assertEquals("setResult 1 0 level", sent(activity).getString("bridgeName") + " " + data.getInt("code") + " "
                + data.getInt("type") + " " + data.getString("key"));
        post(activity, "{\"bridgeName\":\"getStoreCache\",\"data\":{\"key\":\"level\"}}");
        // getStoreCache answers in data.result.
        assertEquals("3", sent(activity).getJSONObject("data").getString("result"));
        post(activity, "{\"bridgeName\":\"delStoreCache\",\"data\":{\"key\":\"level\"}}");
        post(activity, "{\"bridgeName\":\"getStoreCache\",\"data\":{\"key\":\"level\"}}");
        // After delStoreCache, a read gives an empty string rather than an error.
        assertEquals("", sent(activity).getJSONObject("data").getString("result"));
    }

    /**
     * getVersion tells the learner's levels from the settings' menus; the page may change them.
     */
    @Test
    public void versionTellsTheLevelsThePageHasSet() throws Exception {
        // The settings of an earlier start are dropped, to wait for this start's.
        GloableParams.getBaseConstants().setSysSet(null);
        PinyinGameWebActivity activity = open().get();
        // The settings come from the backend after opening, and getVersion answers from them, so
        // they are awaited.
        waitFor(() -> GloableParams.getBaseConstants().getSysSet() != null);
        post(activity, "{\"bridgeName\":\"getVersion\"}");
        JSONObject data = sent(activity).getJSONObject("data");
        assertEquals("setVersion", sent(activity).getString("bridgeName"));
        assertEquals("E3 C2 M1 400-000-0000 yyb 0", data.getString("english") + " " + data.getString("chinese") + " "
                + data.getString("math") + " " + data.getString("phoneNum") + " " + data.getString("appId") + " "
                + data.getString("isLearningMachine"));
        // gradeVersionRefresh changes one subject's level; the others keep theirs, as E3 shows.
        post(activity, "{\"bridgeName\":\"gradeVersionRefresh\",\"data\":{\"key\":\"chinese\",\"value\":\"C5\"}}");
        post(activity, "{\"bridgeName\":\"getVersion\"}");
        assertEquals("C5", sent(activity).getJSONObject("data").getString("chinese"));
        assertEquals("E3", sent(activity).getJSONObject("data").getString("english"));
    }

    @Test
    public void learnerAndTokenAreHandedToThePage() throws Exception {
        PinyinGameWebActivity activity = open().get();
        post(activity, "{\"bridgeName\":\"getUserId\"}");
        // getUserId and getToken both answer in data.result.
        assertEquals("10001", sent(activity).getJSONObject("data").getString("result"));
        post(activity, "{\"bridgeName\":\"getToken\"}");
        assertEquals(GloableParams.getCurrUser().getToken(), sent(activity).getJSONObject("data").getString("result"));
        // The global token is 32 characters long.
        assertEquals(32, GloableParams.getToken().length());
    }

    /**
     * A waiting page gets its answer returned; a call the bridge does not know is dropped.
     */
    @Test
    public void unknownCallsAreDropped() throws Exception {
        PinyinGameWebActivity activity = open().get();
        // The same object serves getMessage, which returns its answer straight to the caller.
        PinyinGameWebActivity bridge = (PinyinGameWebActivity) shadowOf(webView(activity)).getJavascriptInterface("yybJsInterface");
        // An unknown call returns an empty string.
        assertEquals("", bridge.getMessage("{\"bridgeName\":\"noSuchCall\"}"));
        post(activity, "{\"bridgeName\":\"noSuchCall\"}");
        // Text that is not JSON is dropped too, and no exception reaches the test.
        post(activity, "not json");
        // Neither sent a reply: the last is still the onResume of opening.
        assertEquals("onResume", sentName(activity));
        // getCurrentDirPath gives nothing back through getMessage, but when posted it replies with
        // a script.
        assertEquals("", bridge.getMessage("{\"bridgeName\":\"getCurrentDirPath\"}"));
        post(activity, "{\"bridgeName\":\"getCurrentDirPath\"}");
        assertEquals("setCurrentDirPath", sentName(activity));
    }

    @Test
    public void onlyWhiteListedLinksAreOpened() throws Exception {
        PinyinGameWebActivity activity = open().get();
        WebView webView = webView(activity);
        // A link that is not on the list leaves the loaded address as it was.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/ad.html");
        assertEquals(GAME_URL + "?userId=10001", shadowOf(webView).getLastLoadedUrl());
        // The game's own address with another query is loaded, again with the Referer header.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, GAME_URL + "?level=2");
        assertEquals(GAME_URL + "?level=2", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18765/", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void backKeyGoesToThePageOnlyWhenItAsks() throws Exception {
        PinyinGameWebActivity activity = open().get();
        // With shouldWebBack true, back is handed to the page as goWebBack and the screen stays.
        post(activity, "{\"bridgeName\":\"setWebBack\",\"data\":{\"shouldWebBack\":true}}");
        activity.onBackPressed();
        assertEquals("goWebBack", sentName(activity));
        assertFalse(activity.isFinishing());
        // With false, back closes the screen.
        post(activity, "{\"bridgeName\":\"setWebBack\",\"data\":{\"shouldWebBack\":false}}");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardHeightIsHandedOnInDp() throws Exception {
        PinyinGameWebActivity activity = open().get();
        float density = activity.getResources().getDisplayMetrics().density;
        activity.onKeyboardHeightChanged(600, Configuration.ORIENTATION_PORTRAIT);
        assertEquals("keyboardWillShow", sentName(activity));
        // Pixels are divided by the density and truncated to an int: 600 px at density 2 would be
        // 300.
        assertEquals((int) (600 / density), sent(activity).getJSONObject("data").getInt("height"));
        // A height of 0 is told to the page as hidden.
        activity.onKeyboardHeightChanged(0, Configuration.ORIENTATION_PORTRAIT);
        assertEquals("keyboardWillHide", sentName(activity));
    }

    /**
     * The page's events are kept with its name and time, and closing the game keeps a study
     * event of it.
     */
    @Test
    public void studyEventsAreKept() throws Exception {
        ActivityController<PinyinGameWebActivity> controller = open();
        // kv is a JSON string; its fields are stored flat next to en and enTime.
        post(controller.get(), "{\"bridgeName\":\"eyybEvent\",\"data\":{\"kv\":\"{\\\"subject\\\":\\\"chinese\\\",\\\"content\\\":\\\"声母\\\"}\",\"en\":\"click\",\"enTime\":\"123\"}}");
        // Destroying the screen stores the study event after the page's event, so they are the
        // last two rows, in that order.
        controller.pause().stop().destroy();
        List<JSONObject> actions = new ArrayList<>();
        // Rows of action_data in id order, oldest first; each data column holds JSON text.
        try (Cursor cursor = DBHelper.getInstance().getReadableDatabase().rawQuery("SELECT data FROM action_data ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                actions.add(new JSONObject(cursor.getString(0)));
            }
        }
        JSONObject event = actions.get(actions.size() - 2);
        assertEquals("chinese 声母 click 123", event.getString("subject") + " " + event.getString("content") + " "
                + event.getString("en") + " " + event.getString("enTime"));
        JSONObject study = actions.get(actions.size() - 1);
        // The study event names street py1, its content name, en study and a study time of 0.
        assertEquals("py1 声母乐园 study 0", study.getString("contentId") + " " + study.getString("content") + " "
                + study.getString("en") + " " + study.getString("studyTime"));
    }

    /**
     * A plain HTTP read of an address on the backend, used to compare served bytes and to read the
     * page.
     */
    private static byte[] read(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            return in.readAllBytes();
        }
    }
}
