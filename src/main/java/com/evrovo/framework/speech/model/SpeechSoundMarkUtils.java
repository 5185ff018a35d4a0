package com.evrovo.framework.speech.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a phoneme as the engine writes it into its phonetic-alphabet mark for display; any other
 * text, such as a whole word, is shown as it is.
 */
public class SpeechSoundMarkUtils {

    /**
     * Engine phonemes and their marks, in pairs.
     */
    private static final String[] MARKS = {
            "aa", "ɑː", "ae", "æ", "ah", "ʌ", "ao", "ɔː", "aw", "aʊ", "ax", "ə", "ay", "aɪ",
            "eh", "e", "er", "ɜː", "ey", "eɪ", "ih", "ɪ", "iy", "iː", "ow", "əʊ", "oy", "ɔɪ",
            "uh", "ʊ", "uw", "uː", "ch", "tʃ", "dh", "ð", "hh", "h", "jh", "dʒ", "ng", "ŋ",
            "sh", "ʃ", "th", "θ", "zh", "ʒ", "y", "j"};

    private static SpeechSoundMarkUtils instance;

    private final Map<String, String> mMarks = new HashMap<>();

    private SpeechSoundMarkUtils() {
        for (int i = 0; i < MARKS.length; i += 2) {
            mMarks.put(MARKS[i], MARKS[i + 1]);
        }
    }

    public static synchronized SpeechSoundMarkUtils getInstance() {
        if (instance == null) {
            instance = new SpeechSoundMarkUtils();
        }
        return instance;
    }

    /**
     * The mark of the engine phoneme content, or content itself when it is no phoneme.
     */
    public String getSoundMark(String content) {
        String mark = content == null ? null : mMarks.get(content.toLowerCase());
        return mark == null ? content : mark;
    }
}
