package com.evrovo.framework.iflytek;

import com.evrovo.framework.speech.model.SpeechResult;
import com.evrovo.framework.utils.Utils;

/**
 * An evaluation result as a screen keeps it; its text (toString) is what the score dialog shows:
 * the overall score and its parts.
 */
public class Result {

    private final SpeechResult result;

    public Result(SpeechResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        String text = "总分 " + Utils.formatDouble(result.getOverall())
                + "\n完整度 " + Utils.formatDouble(result.getIntegrity())
                + "  准确度 " + Utils.formatDouble(result.getAccuracy());
        if (result.getFluency() != null) {
            text += "  流利度 " + Utils.formatDouble(result.getFluency().getOverall());
        }
        return text;
    }
}
