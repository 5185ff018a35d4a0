package com.evrovo.yyb.message;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.evrovo.framework.utils.LogUtils;
import com.evrovo.yyb.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the learner's voice into a WAV file (16 kHz, mono, 16 bit) while it shows: from the
 * moment it opens until "完成" is tapped or the recording is as long as allowed. Then it closes
 * and hands the file on.
 */
public class AudioRecorderDialog extends Dialog {

    private static final int SAMPLE_RATE = 16000;

    /**
     * Told of the finished recording, on the main thread; the path is "" when it failed.
     */
    public interface OnRecordListener {
        void onRecorded(String path);
    }

    private volatile boolean mStopped;

    private AudioRecorderDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_audio_recorder);
        setCancelable(false);
        findViewById(R.id.btn_record_done).setOnClickListener(v -> mStopped = true);
    }

    /**
     * @param maxTime the longest recording in ms
     * @param name    the file's name, without ".wav"
     * @param saveDir the folder of the file; null for the "record" folder of the app's cache
     */
    public static AudioRecorderDialog showDialog(Activity activity, int maxTime, String name, String saveDir, OnRecordListener listener) {
        File dir = saveDir != null ? new File(saveDir) : new File(activity.getCacheDir(), "record");
        File file = new File(dir, name + ".wav");
        AudioRecorderDialog dialog = new AudioRecorderDialog(activity);
        dialog.show();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean recorded = dialog.record(file, (long) SAMPLE_RATE * 2 * maxTime / 1000);
            handler.post(() -> {
                dialog.dismiss();
                listener.onRecorded(recorded ? file.getAbsolutePath() : "");
            });
        }).start();
        return dialog;
    }

    /**
     * Records into file until stopped or maxBytes of sound are in it; false when the microphone or
     * the file failed.
     */
    private boolean record(File file, long maxBytes) {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            recorder.startRecording();
            byte[] buffer = new byte[bufferSize];
            long size = 0;
            while (!mStopped && size < maxBytes) {
                int read = recorder.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - size));
                if (read < 0) {
                    return false;
                }
                out.write(buffer, 0, read);
                size += read;
            }
            out.seek(0);
            out.write(wavHeader(size));
            return true;
        } catch (IOException | IllegalStateException e) {
            LogUtils.e(e);
            return false;
        } finally {
            recorder.release();
        }
    }

    /**
     * The 44-byte header of a PCM WAV file with dataSize bytes of sound.
     */
    private static byte[] wavHeader(long dataSize) {
        byte[] header = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        putInt(header, 4, (int) (dataSize + 36));
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        putInt(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, SAMPLE_RATE * 2);
        header[32] = 2;
        header[34] = 16;
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        putInt(header, 40, (int) dataSize);
        return header;
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
