/*
 * Stand-in for the iFlytek speech-evaluation engine (SDK and cloud service), which cannot be had
 * here. It records nothing: start writes a short quiet tone as the recording, and stop scores the
 * reference text from its words themselves, so the same text always gets the same scores.
 */
package stubs.iflytek;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One evaluation at a time. Callbacks run on the thread that calls start or stop.
 */
public class IseEngine {

    public static final String LANGUAGE_EN = "en_us";
    public static final String LANGUAGE_CN = "zh_cn";

    public static final int ERROR_TOKEN = 1;
    public static final int ERROR_AUDIO = 2;

    private static final int SAMPLE_RATE = 16000;
    /**
     * 0.3 s of recording.
     */
    private static final int SAMPLE_COUNT = SAMPLE_RATE * 3 / 10;

    /**
     * What the engine reports.
     */
    public interface Callback {

        void onBegin();

        void onResult(Result result);

        void onError(int code, String message);
    }

    private final Callback mCallback;
    private boolean mRunning;
    private String mLanguage;
    private String mRefText;

    public IseEngine(Callback callback) {
        mCallback = callback;
    }

    /**
     * Starts "recording" into wavPath (a 16 kHz mono 16-bit WAV). Returns false when already
     * running, or after onError when the token is empty or the file cannot be written.
     */
    public boolean start(String token, String language, String refText, String wavPath) {
        if (mRunning) {
            return false;
        }
        if (token == null || token.isEmpty()) {
            mCallback.onError(ERROR_TOKEN, "no token");
            return false;
        }
        try {
            writeWav(new File(wavPath));
        } catch (IOException e) {
            mCallback.onError(ERROR_AUDIO, "cannot write " + wavPath);
            return false;
        }
        mLanguage = language;
        mRefText = refText;
        mRunning = true;
        mCallback.onBegin();
        return true;
    }

    /**
     * Ends the recording and reports the result; does nothing when not running.
     */
    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mCallback.onResult(score(LANGUAGE_CN.equals(mLanguage), mRefText));
    }

    /**
     * Drops the recording without a result.
     */
    public void cancel() {
        mRunning = false;
    }

    /**
     * One entry per word (English) or per character (Chinese), punctuation left out. A unit scores
     * 60 to 100 by a hash of its lower-cased text; the totals are the means, integrity is 100.
     */
    private static Result score(boolean chinese, String refText) {
        List<String> units = new ArrayList<>();
        if (chinese) {
            for (int i = 0; i < refText.length(); ) {
                int cp = refText.codePointAt(i);
                if (Character.isLetterOrDigit(cp)) {
                    units.add(new String(Character.toChars(cp)));
                }
                i += Character.charCount(cp);
            }
        } else {
            for (String token : refText.trim().split("\\s+")) {
                String word = stripPunctuation(token);
                if (!word.isEmpty()) {
                    units.add(word);
                }
            }
        }
        List<Word> words = new ArrayList<>();
        float scoreSum = 0;
        float fluencySum = 0;
        for (String unit : units) {
            String key = unit.toLowerCase(Locale.ROOT);
            int forward = 0;
            int backward = 0;
            for (int i = 0; i < key.length(); i++) {
                forward = forward * 31 + key.charAt(i);
                backward = backward * 31 + key.charAt(key.length() - 1 - i);
            }
            float score = 60 + Math.floorMod(forward, 41);
            float fluency = 60 + Math.floorMod(backward, 41);
            words.add(new Word(unit, score, fluency));
            scoreSum += score;
            fluencySum += fluency;
        }
        if (words.isEmpty()) {
            return new Result(0, 0, 0, words);
        }
        float total = round(scoreSum / words.size());
        return new Result(total, round(fluencySum / words.size()), 100, words);
    }

    private static String stripPunctuation(String token) {
        int start = 0;
        int end = token.length();
        while (start < end && !Character.isLetterOrDigit(token.charAt(start))) {
            start++;
        }
        while (end > start && !Character.isLetterOrDigit(token.charAt(end - 1))) {
            end--;
        }
        return token.substring(start, end);
    }

    private static float round(float value) {
        return Math.round(value * 10) / 10f;
    }

    /**
     * A 440 Hz tone at about 2% of full scale, with the 44-byte RIFF header.
     */
    private static void writeWav(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        int dataSize = SAMPLE_COUNT * 2;
        ByteBuffer buffer = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + dataSize)
                .put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '})
                .putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataSize);
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            buffer.putShort((short) (600 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
    }

    /**
     * Scores of one evaluation, 0 to 100.
     */
    public static class Result {

        private final float mTotalScore;
        private final float mFluency;
        private final float mIntegrity;
        private final List<Word> mWords;

        Result(float totalScore, float fluency, float integrity, List<Word> words) {
            mTotalScore = totalScore;
            mFluency = fluency;
            mIntegrity = integrity;
            mWords = Collections.unmodifiableList(words);
        }

        /**
         * Mean of the word scores; also the accuracy.
         */
        public float getTotalScore() {
            return mTotalScore;
        }

        public float getFluency() {
            return mFluency;
        }

        public float getIntegrity() {
            return mIntegrity;
        }

        public List<Word> getWords() {
            return mWords;
        }
    }

    /**
     * One word or character as it stands in the reference text, without punctuation.
     */
    public static class Word {

        private final String mContent;
        private final float mScore;
        private final float mFluency;

        Word(String content, float score, float fluency) {
            mContent = content;
            mScore = score;
            mFluency = fluency;
        }

        public String getContent() {
            return mContent;
        }

        public float getScore() {
            return mScore;
        }

        public float getFluency() {
            return mFluency;
        }
    }
}
