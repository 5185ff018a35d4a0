/*
 * Plain stand-in for the SVGA player library (com.opensource.svgaplayer), which is not served
 * here. It offers only what the app calls. Its animation files hold just the two numbers of a
 * movie's parameters, "fps frames" as text (for example "20 30"), and no art.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Decodes animation files; the callbacks come on the main thread.
 */
public class SVGAParser {

    /**
     * Told of the decoded animation, or of a file that is missing or cannot be read.
     */
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /**
     * Told of the audio files an animation plays; these animations have none.
     */
    public interface PlayCallback {
    }

    private final Context mContext;

    public SVGAParser(Context context) {
        mContext = context;
    }

    /**
     * Decodes the file name of the app's assets.
     */
    public void decodeFromAssets(String name, ParseCompletion callback, PlayCallback playCallback) {
        SVGAVideoEntity entity;
        try (InputStream in = mContext.getAssets().open(name); Scanner scanner = new Scanner(in)) {
            entity = new SVGAVideoEntity(scanner.nextInt(), scanner.nextInt());
        } catch (Exception e) {
            entity = null;
        }
        SVGAVideoEntity result = entity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == null) {
                callback.onError();
            } else {
                callback.onComplete(result);
            }
        });
    }
}
