package com.evrovo.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evrovo.yyb.LauncherActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        run(() -> shadowOf(launcher).peekNextStartedActivity() != null, 5000);
        return shadowOf(launcher).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, 20 ms of its clock at a time, until the condition holds.
     */
    static void run(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
