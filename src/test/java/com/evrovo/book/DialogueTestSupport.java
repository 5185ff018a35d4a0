package com.evrovo.book;

import static com.evrovo.yyb.ScreenHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrovo.yyb.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the dialogue screens: opens an entry of the launcher and runs the main looper while the
 * screen plays and records its lines; each recording ends when its time is up.
 */
final class DialogueTestSupport {

    private DialogueTestSupport() {
    }

    /**
     * Every audio file plays for 600 ms.
     */
    static void giveAudioLength() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
    }

    /**
     * Taps the launcher's entry and returns the intent of the screen it opens.
     */
    static Intent openFromLauncher(LauncherActivity launcher, int entryId) throws InterruptedException {
        launcher.findViewById(entryId).performClick();
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return shadowOf(launcher).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
