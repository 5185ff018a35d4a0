/*
 * Builds small mono 16-bit WAV files in the app's files folder and gives Robolectric a
 * pass-through AAC encoder plus fake tracks for the video and the encoded audio. It then runs one
 * mix with two recordings and checks the listener's events and single samples of the mixed WAV.
 * Each file holds one repeated value, so each checked sample shows whether a recording reached it
 * and whether the sum was clipped.
 */
package com.evrovo.activities.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The mix of a video dubbing: each recording is laid over its range of the background track, at
 * the track's rate, cut at the range's end or its own, and clipped to 16 bits.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMixUtilsTest {

    /**
     * Writes a 44-byte PCM header (mono, 16 bits, block align 2, byte rate rate*2) followed by
     * samples copies of value; 1600 samples at 16000 Hz are 100 ms in a file of 3244 bytes.
     */
    private static File wav(File dir, String name, int rate, int samples, short value) throws Exception {
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            out.putShort(value);
        }
        File file = new File(dir, name);
        Files.write(file.toPath(), out.array());
        return file;
    }

    @Test
    public void recordingsAreLaidOverTheirRangesCutAndClipped() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File track = wav(dir, "back.wav", 16000, 1600, (short) 30000);
        File loud = wav(dir, "loud.wav", 8000, 200, (short) 5000);
        File shortQuiet = wav(dir, "short.wav", 16000, 50, (short) -1000);
        String video = new File(dir, "video.mp4").getPath();
        String m4a = new File(dir, "mix.m4a").getPath();
        // The encoder copies each input buffer straight to its output, so the encoding step runs
        // without a real AAC codec.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        // These tracks stand for the video and the encoded audio, so the final mux step can read
        // both paths.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 320, 180), new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(m4a), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1), new byte[64]);
        File mixed = new File(dir, "mix.wav");
        List<String> events = new ArrayList<>();
        AudioMixUtils mix = new AudioMixUtils(track.getPath(), mixed.getPath(), m4a, new File(dir, "mix.mp4").getPath(), video);
        mix.setOnAudioMixListener(new AudioMixUtils.OnAudioMixListener() {
            @Override
            public void onProgress(int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onError(String error) {
                events.add("error " + error);
            }
        });
        // 20 to 30 ms is samples 320 to 479; 50 to 100 ms starts at 800 but the recording ends
        // after 50 samples.
        mix.mix(loud.getPath(), 20, 30);
        mix.mix(shortQuiet.getPath(), 50, 100);
        mix.run();

        // The events are kept in the order the listener got them, so this also shows that no error
        // came and that completion came last.
        assertEquals("[progress 30, progress 70, complete]", events.toString());
        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(mixed.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(30000, samples.getShort(44 + 319 * 2));
        // The track's 30000 plus the loud 5000 is 35000, clipped to 32767; the 8000 Hz recording
        // lasts 25 ms, longer than its 10 ms range, so the range's end cuts it after sample 479.
        assertEquals(32767, samples.getShort(44 + 320 * 2));
        assertEquals(32767, samples.getShort(44 + 479 * 2));
        assertEquals(30000, samples.getShort(44 + 480 * 2));
        // The short recording covers only samples 800 to 849, and 30000 minus 1000 gives 29000
        // there.
        assertEquals(29000, samples.getShort(44 + 849 * 2));
        assertEquals(30000, samples.getShort(44 + 850 * 2));
        // The mux step must leave an mp4 file at the output path.
        assertTrue(new File(dir, "mix.mp4").isFile());
    }
}
