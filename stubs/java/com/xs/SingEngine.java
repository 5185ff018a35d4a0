/*
 * Plain stand-in for the SingSound evaluation SDK, which cannot be had here. It offers only what
 * the app's speech classes use.
 */
package com.xs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;
import com.constraint.ResultBody;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Evaluation engine. Recording writes a short quiet tone to the configured path, and scores are
 * worked out from the request's reference text alone, so the same text always gets the same
 * scores. The scores come back on the main thread after the stop or start call has returned, as a
 * server's answer does; the other callbacks run synchronously on the calling thread.
 */
public class SingEngine extends BaseSingEngine {

    /**
     * Reported as errId when the request has no text to score.
     */
    public static final int ERR_NO_TEXT = 1001;
    /**
     * Reported as the onEnd code when the recording file cannot be written.
     */
    public static final int ERR_AUDIO_WRITE = 1003;

    private static final int SAMPLE_RATE = 16000;
    /**
     * 0.3 s of 16-bit mono samples.
     */
    private static final int SAMPLE_COUNT = SAMPLE_RATE * 3 / 10;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultListener listener;
    private AudioErrorCallback audioErrorCallback;
    private CoreProvideTypeEnum serverType;
    private OffLineSourceEnum offLineSource;
    private AudioTypeEnum audioType = AudioTypeEnum.WAV;
    private int frontVadTime;
    private int backVadTime;
    private int serverTimeout;
    private int connectTimeout;
    private int logLevel;
    private boolean openVad;
    private String vadResource;
    private String nativeZip;
    private JSONObject newCfg;
    private JSONObject startCfg;
    private String wavPath;
    /**
     * The "request" part of the start config while recording; null when idle.
     */
    private JSONObject runningRequest;

    private SingEngine(Context context) {
        this.context = context;
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine(context);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setAudioErrorCallback(AudioErrorCallback audioErrorCallback) {
        this.audioErrorCallback = audioErrorCallback;
    }

    public void setServerType(CoreProvideTypeEnum serverType) {
        this.serverType = serverType;
    }

    public void setOffLineSource(OffLineSourceEnum offLineSource) {
        this.offLineSource = offLineSource;
    }

    public void setAudioType(AudioTypeEnum audioType) {
        this.audioType = audioType;
    }

    public void setFrontVadTime(int frontVadTime) {
        this.frontVadTime = frontVadTime;
    }

    public void setBackVadTime(int backVadTime) {
        this.backVadTime = backVadTime;
    }

    public void setServerTimeout(int serverTimeout) {
        this.serverTimeout = serverTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setOpenVad(boolean openVad, String vadResource) {
        this.openVad = openVad;
        this.vadResource = vadResource;
    }

    public void setNativeZip(String nativeZip) {
        this.nativeZip = nativeZip;
    }

    public void setNewCfg(JSONObject newCfg) {
        this.newCfg = newCfg;
    }

    public void setStartCfg(JSONObject startCfg) {
        this.startCfg = startCfg;
    }

    /**
     * Where stop() writes the recording.
     */
    public void setWavPath(String wavPath) {
        this.wavPath = wavPath;
    }

    /**
     * @return {"appKey", "secretKey"}
     */
    public JSONObject buildInitJson(String appKey, String secretKey) {
        JSONObject json = new JSONObject();
        try {
            json.put("appKey", appKey);
            json.put("secretKey", secretKey);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * @param request the evaluation parameters: coreType, refText or the keyword arrays, request_id
     * @return {"app": {"userId"}, "request": request}
     */
    public JSONObject buildStartJson(String userId, JSONObject request) {
        JSONObject json = new JSONObject();
        try {
            json.put("app", new JSONObject().put("userId", userId));
            json.put("request", request);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Nothing needs loading, so readiness is reported at once.
     */
    public void createEngine() {
        if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * Starts recording for the current start config.
     */
    public void start() {
        runningRequest = currentRequest();
        if (listener != null) {
            listener.onBegin();
        }
    }

    /**
     * Ends a running recording: writes the file, then reports the stop, the result and the end.
     * Does nothing when idle.
     */
    public void stop() {
        JSONObject request = runningRequest;
        if (request == null) {
            return;
        }
        runningRequest = null;
        try {
            if (wavPath != null) {
                writeRecording(wavPath, audioType == AudioTypeEnum.WAV);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onRecordStop();
                listener.onEnd(new ResultBody(ERR_AUDIO_WRITE, "record file could not be written"));
            }
            return;
        }
        if (listener != null) {
            listener.onRecordStop();
        }
        String audioPath = wavPath;
        mainHandler.post(() -> evaluate(request, audioPath));
    }

    /**
     * Drops the running recording without a result.
     */
    public void cancel() {
        runningRequest = null;
    }

    /**
     * Evaluates an existing recording at once against the current start config.
     */
    public void startWithPCM(String path) {
        runningRequest = null;
        if (listener != null) {
            listener.onBegin();
        }
        JSONObject request = currentRequest();
        mainHandler.post(() -> evaluate(request, path));
    }

    public void delete() {
        runningRequest = null;
        listener = null;
    }

    private JSONObject currentRequest() {
        JSONObject request = startCfg != null ? startCfg.optJSONObject("request") : null;
        return request != null ? request : new JSONObject();
    }

    /**
     * Sends onResult with the scores for the request, then onEnd with code 0.
     */
    private void evaluate(JSONObject request, String audioPath) {
        if (listener == null) {
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            String requestId = request.optString("request_id");
            if (requestId.isEmpty()) {
                requestId = UUID.randomUUID().toString().replace("-", "");
            }
            JSONObject result = score(request);
            if (result == null) {
                answer.put("errId", ERR_NO_TEXT);
                answer.put("error", "no text to evaluate");
            } else {
                answer.put("result", result);
                answer.put("audioUrl", audioPath != null ? audioPath : "");
            }
            answer.put("request_id", requestId);
        } catch (JSONException e) {
            listener.onEnd(new ResultBody(ERR_NO_TEXT, String.valueOf(e.getMessage())));
            return;
        }
        listener.onResult(answer);
        if (listener != null) {
            listener.onEnd(new ResultBody(0, "success"));
        }
    }

    /**
     * Builds the "result" object for the request's coreType, or returns null when there is no
     * text to score.
     */
    private static JSONObject score(JSONObject request) throws JSONException {
        String coreType = request.optString("coreType");
        JSONObject result = new JSONObject();
        if (coreType.startsWith("cn.")) {
            List<String> chars = new ArrayList<>();
            String refText = request.optString("refText");
            for (int i = 0; i < refText.length(); i++) {
                if (Character.isLetterOrDigit(refText.charAt(i))) {
                    chars.add(String.valueOf(refText.charAt(i)));
                }
            }
            if (chars.isEmpty()) {
                return null;
            }
            JSONArray details = new JSONArray();
            int sum = 0;
            for (String ch : chars) {
                int score = wordScore(ch);
                sum += score;
                // Speed from 2.0 to 4.0, following the character's score.
                JSONObject fluency = new JSONObject().put("speed", 2 + (score - 60) / 20.0);
                details.put(new JSONObject().put("content", ch).put("score", score).put("fluency", fluency));
            }
            int mean = Math.round((float) sum / chars.size());
            return result.put("overall", mean).put("accuracy", mean).put("details", details);
        }

        boolean keywordType = "en.pqan.score".equals(coreType) || "en.pict.score".equals(coreType);
        List<String> words = new ArrayList<>();
        if (keywordType) {
            addWords(words, texts(request.optJSONArray("en.pqan.score".equals(coreType) ? "key" : "points")));
            addWords(words, texts(request.optJSONArray("lm")));
        } else {
            addWords(words, request.optString("refText"));
        }
        if (words.isEmpty()) {
            return null;
        }
        int mean = meanScore(words);
        int fluency = Math.min(100, 70 + 6 * words.size());
        if ("en.pqan.score".equals(coreType)) {
            return result.put("overall", mean);
        }
        result.put("overall", mean).put("accuracy", mean).put("integrity", 100);
        if ("en.pict.score".equals(coreType)) {
            return result.put("fluency", fluency).put("pron", mean);
        }
        JSONArray details = new JSONArray();
        if ("en.pred.score".equals(coreType)) {
            // One detail per sentence of the reference text.
            for (String sentence : request.optString("refText").split("[.!?;\\n]+")) {
                List<String> sentenceWords = new ArrayList<>();
                addWords(sentenceWords, sentence);
                if (!sentenceWords.isEmpty()) {
                    details.put(new JSONObject().put("text", sentence.trim()).put("score", meanScore(sentenceWords)));
                }
            }
            return result.put("fluency", fluency).put("details", details);
        }
        for (String word : words) {
            // One phoneme entry per letter.
            JSONArray phones = new JSONArray();
            for (int i = 0; i < word.length(); i++) {
                String letter = String.valueOf(word.charAt(i));
                if (Character.isLetter(word.charAt(i))) {
                    phones.put(new JSONObject().put("content", letter).put("ph2alpha", letter)
                            .put("score", wordScore(letter)));
                }
            }
            details.put(new JSONObject().put("content", word).put("score", wordScore(word)).put("phone", phones));
        }
        return result.put("fluency", new JSONObject().put("overall", fluency)).put("details", details);
    }

    /**
     * Score 60 to 100 worked out from the letters and digits of the word, ignoring case.
     */
    private static int wordScore(String word) {
        int hash = 0;
        for (char c : word.toLowerCase(Locale.ROOT).toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                hash = hash * 31 + c;
            }
        }
        return 60 + Math.floorMod(hash, 41);
    }

    private static int meanScore(List<String> words) {
        int sum = 0;
        for (String word : words) {
            sum += wordScore(word);
        }
        return Math.round((float) sum / words.size());
    }

    /**
     * Adds the space-separated words of the text that hold at least one letter or digit.
     */
    private static void addWords(List<String> words, String text) {
        for (String word : text.trim().split("\\s+")) {
            for (int i = 0; i < word.length(); i++) {
                if (Character.isLetterOrDigit(word.charAt(i))) {
                    words.add(word);
                    break;
                }
            }
        }
    }

    /**
     * Joins the texts of a keyword array, whose items are {"text": ...} objects or plain strings.
     */
    private static String texts(JSONArray array) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            builder.append(item != null ? item.optString("text") : array.optString(i)).append(' ');
        }
        return builder.toString();
    }

    /**
     * Writes 0.3 s of a quiet 440 Hz tone, 16 kHz mono 16-bit, as WAV or as raw PCM.
     */
    private static void writeRecording(String path, boolean wav) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        int dataSize = SAMPLE_COUNT * 2;
        ByteBuffer buffer = ByteBuffer.allocate((wav ? 44 : 0) + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        if (wav) {
            buffer.put(ascii("RIFF")).putInt(36 + dataSize).put(ascii("WAVEfmt ")).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(dataSize);
        }
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            buffer.putShort((short) (800 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
