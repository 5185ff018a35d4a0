package com.evrovo.framework.media.audio;

import android.media.SoundPool;

import com.evrovo.framework.R;
import com.evrovo.framework.app.BaseApp;

/**
 * Short interface sounds played through one SoundPool.
 */
public class SoundPoolUtils {

    private static SoundPool sSoundPool;
    private static int sSendSoundId;

    /**
     * The cue played when a recording starts. The first call loads the sound and plays it once
     * loaded; later calls play it at once.
     */
    public static void playMessageSendAudio() {
        if (sSoundPool == null) {
            sSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
            sSoundPool.setOnLoadCompleteListener((pool, sampleId, status) -> pool.play(sampleId, 1f, 1f, 1, 0, 1f));
            sSendSoundId = sSoundPool.load(BaseApp.getInstance(), R.raw.message_send, 1);
        } else {
            sSoundPool.play(sSendSoundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
