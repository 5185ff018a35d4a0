/*
 * Mixing happens in memory on the background's sample array and then passes through three files on
 * disk: the mixed WAV, an AAC m4a, and the final mp4. mix only queues requests in mParts, and run
 * does all the work in a fixed order, because encode reads the mixed samples and muxWithVideo
 * reads the m4a that encode wrote. Wav parses and writes the 16-bit arrays the mix works on, and
 * each Part holds one queued request until run empties the queue.
 */
package com.evrovo.activities.Utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Mixes a learner's recordings (16-bit mono WAV) over a background track (WAV) and puts the mix
 * under a video: mix queues each recording with the range (ms) it takes in the track, and run
 * writes the mixed WAV, encodes it to AAC in an m4a on MediaCodec and MediaMuxer, and muxes
 * that audio with the video's picture into an mp4. A recording longer than its range is cut at
 * the range's end. run reports to the listener on its own thread.
 */
public class AudioMixUtils {

    /**
     * Wait in microseconds for each input and output dequeue in encode; a dequeue that times out
     * returns a negative index, and the loop simply tries again.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * run calls onProgress(30) once the mixed WAV is written and onProgress(70) once the m4a is
     * written, then onComplete; on the first failure it calls onError with that failure's message
     * instead.
     */
    public interface OnAudioMixListener {

        void onProgress(int progress);

        void onComplete();

        void onError(String error);
    }

    /**
     * A queued recording and its range in the track, in ms.
     */
    private static class Part {
        final String path;
        final int start;
        final int end;

        Part(String path, int start, int end) {
            this.path = path;
            this.start = start;
            this.end = end;
        }
    }

    private final String mBgWavPath;
    private final String mWavPath;
    private final String mM4aPath;
    private final String mMp4Path;
    private final String mVideoPath;
    /**
     * Filled by mix and cleared by run whether it succeeds or fails, so each run mixes only the
     * parts queued since the previous run.
     */
    private final List<Part> mParts = new ArrayList<>();
    private OnAudioMixListener mListener;

    public AudioMixUtils(String bgWavPath, String wavPath, String m4aPath, String mp4Path, String videoPath) {
        mBgWavPath = bgWavPath;
        mWavPath = wavPath;
        mM4aPath = m4aPath;
        mMp4Path = mp4Path;
        mVideoPath = videoPath;
    }

    public void setOnAudioMixListener(OnAudioMixListener listener) {
        mListener = listener;
    }

    /**
     * Queues the recording at path for the range start to end (ms) of the track.
     */
    public void mix(String path, int start, int end) {
        mParts.add(new Part(path, start, end));
    }

    /**
     * Runs the queued mixes, then empties the queue; a failure is reported as an error.
     */
    public void run() {
        try {
            Wav track = Wav.read(mBgWavPath);
            for (Part part : mParts) {
                Wav recording = Wav.read(part.path);
                // Converts ms to a sample index at the track's rate: start 1500 at 44100 Hz gives
                // 66150. The long cast keeps start * rate from overflowing int on long tracks.
                int from = (int) ((long) part.start * track.rate / 1000);
                // Clamped to the track's length, so a range past the end of the track is cut short
                // rather than indexing beyond the array.
                int to = Math.min(track.samples.length, (int) ((long) part.end * track.rate / 1000));
                for (int i = from; i < to; i++) {
                    // Maps the offset to the recording's own rate by taking the lower sample: with
                    // the recording at 16000 Hz and the track at 44100 Hz, offset 441 reads
                    // recording sample 160.
                    int j = (int) ((long) (i - from) * recording.rate / track.rate);
                    // A recording shorter than its range stops here, and the rest of the range
                    // keeps the plain track.
                    if (j >= recording.samples.length) {
                        break;
                    }
                    // Adds in int and clamps to the 16-bit range, so 30000 + 10000 gives 32767
                    // instead of wrapping to a negative value.
                    track.samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, track.samples[i] + recording.samples[j]));
                }
            }
            track.write(mWavPath);
            mListener.onProgress(30);
            encode(track);
            mListener.onProgress(70);
            muxWithVideo();
            mListener.onComplete();
        } catch (IOException | RuntimeException e) {
            mListener.onError(String.valueOf(e.getMessage()));
        } finally {
            mParts.clear();
        }
    }

    /**
     * Encodes the samples to AAC into the m4a file.
     */
    private void encode(Wav wav) throws IOException {
        // Mono AAC at the mix's own sample rate, with a fixed bit rate of 64000 bit/s.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, wav.rate, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        MediaMuxer muxer = new MediaMuxer(mM4aPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The whole mix as little-endian 16-bit PCM, fed to the encoder in slices as its input
        // buffers come free.
        ByteBuffer pcm = ByteBuffer.allocate(wav.samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(wav.samples);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        boolean inputDone = false;
        try {
            while (true) {
                // Once end of stream is queued, no more input buffers are requested and the loop
                // only drains output.
                int in = inputDone ? -1 : codec.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    int size = Math.min(buffer.remaining(), pcm.remaining());
                    // The timestamp comes from the samples already queued: at 44100 Hz, position
                    // 88200 bytes is 44100 samples, which is 1000000 us.
                    long timeUs = pcm.position() / 2 * 1000000L / wav.rate;
                    // The slice shares pcm's content from its current position, so limiting the
                    // slice copies just size bytes without moving pcm. The position is then
                    // advanced by hand.
                    ByteBuffer chunk = pcm.slice();
                    chunk.limit(size);
                    buffer.put(chunk);
                    pcm.position(pcm.position() + size);
                    // The last chunk carries END_OF_STREAM. With no samples at all, the first
                    // buffer is queued empty with that flag.
                    inputDone = !pcm.hasRemaining();
                    codec.queueInputBuffer(in, 0, size, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
                int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The encoder reports its output format, including the codec config, before any
                // encoded frame, and the muxer track can only be added and started at that point.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (out >= 0) {
                    // Frames are written only after the muxer has started. Config buffers are left
                    // out because the track format already holds them.
                    if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    // The encoder carries the end-of-stream flag onto its last output, which ends
                    // the loop.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            codec.stop();
            codec.release();
            // stop runs only if the muxer was started, because MediaMuxer throws when an unstarted
            // muxer is stopped.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }

    /**
     * Writes the video's picture track and the m4a's audio into the mp4.
     */
    private void muxWithVideo() throws IOException {
        // Every track must be added before start, so both extractors are opened first. The whole
        // video track is then copied before the audio.
        MediaMuxer muxer = new MediaMuxer(mMp4Path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaExtractor video = null;
        MediaExtractor audio = null;
        try {
            video = open(mVideoPath, "video/");
            audio = open(mM4aPath, "audio/");
            // getSampleTrackIndex returns the track that open selected, so each muxer track takes
            // its format from that track.
            int videoTrack = muxer.addTrack(video.getTrackFormat(video.getSampleTrackIndex()));
            int audioTrack = muxer.addTrack(audio.getTrackFormat(audio.getSampleTrackIndex()));
            muxer.start();
            copy(video, muxer, videoTrack);
            copy(audio, muxer, audioTrack);
            muxer.stop();
        } finally {
            if (video != null) {
                video.release();
            }
            if (audio != null) {
                audio.release();
            }
            muxer.release();
        }
    }

    /**
     * An extractor of path with its first track of the mime type prefix selected.
     */
    private static MediaExtractor open(String path, String mimePrefix) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        // Picks the first track whose MIME begins with the prefix, such as "video/avc" for
        // "video/". If none matches, the extractor is released before the error is thrown.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return extractor;
            }
        }
        extractor.release();
        throw new IOException("no " + mimePrefix + " track in " + path);
    }

    private static void copy(MediaExtractor extractor, MediaMuxer muxer, int track) {
        // One 1 MiB buffer is reused for every sample. readSampleData returns -1 past the selected
        // track's end, which ends the loop.
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
            info.offset = 0;
            // Time and flags, such as the sync flag, come from the extractor, so the copy keeps
            // the source's timing.
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }

    /**
     * The samples of a 16-bit mono WAV file and their rate.
     */
    private static class Wav {
        final int rate;
        final short[] samples;

        Wav(int rate, short[] samples) {
            this.rate = rate;
            this.samples = samples;
        }

        /**
         * Reads the "fmt " and "data" chunks of the file.
         */
        static Wav read(String path) throws IOException {
            // Skips the 12-byte RIFF header and walks the chunks, each made of a 4-byte id and a
            // little-endian size.
            ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            int rate = 0;
            bytes.position(12);
            while (bytes.remaining() >= 8) {
                String id = new String(new byte[]{bytes.get(), bytes.get(), bytes.get(), bytes.get()}, "US-ASCII");
                int size = bytes.getInt();
                if ("fmt ".equals(id)) {
                    // The rate sits 4 bytes into fmt, after the format tag and the channel count.
                    // Reading at an absolute index leaves the position in place for the skip
                    // below.
                    rate = bytes.getInt(bytes.position() + 4);
                } else if ("data".equals(id)) {
                    // A data size larger than the file is cut to the bytes that remain; the sample
                    // count is half the byte count.
                    short[] samples = new short[Math.min(size, bytes.remaining()) / 2];
                    bytes.asShortBuffer().get(samples);
                    return new Wav(rate, samples);
                }
                bytes.position(bytes.position() + size);
            }
            // Reached when the chunks run out before any data chunk.
            throw new IOException("no WAV data in " + path);
        }

        void write(String path) throws IOException {
            // Builds a 44-byte PCM header: the RIFF size is 36 plus the data bytes, format 1, one
            // channel, a byte rate of rate * 2 and a block align of 2, all for 16-bit mono.
            ByteBuffer out = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            out.put("RIFF".getBytes("US-ASCII")).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes("US-ASCII"))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(samples.length * 2);
            // The short view starts at the buffer's current position, 44, so the samples land
            // right after the header.
            out.asShortBuffer().put(samples);
            try (OutputStream stream = new FileOutputStream(path)) {
                stream.write(out.array());
            }
        }
    }
}
