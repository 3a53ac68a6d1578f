// Plain stand-in for the MP3 voice recorder (an audio device): start creates the file, stop fills it with silent MP3 frames as long as the recording.
package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * There is no microphone here, so the recording is silence: MPEG-1 Layer III frames (128 kbit/s,
 * 44.1 kHz, mono) whose side information and main data are all zero, one frame per 1152 samples
 * of the time between start and stop. Players read it as a silent clip of that length.
 */
public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLES_PER_FRAME = 1152;
    // 144 * bitrate / sample rate, rounded down (no padding bit).
    private static final int FRAME_BYTES = 144 * 128000 / SAMPLE_RATE;
    // Sync word, MPEG-1 Layer III without CRC; bitrate index 9 (128k), 44.1 kHz, no padding; mono.
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0};

    private final File file;
    private long startTime = -1;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        new FileOutputStream(file).close();
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startTime < 0) {
            return;
        }
        long millis = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        long frames = Math.max(1, (millis * SAMPLE_RATE + 1000L * SAMPLES_PER_FRAME - 1) / (1000L * SAMPLES_PER_FRAME));
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, FRAME_HEADER.length);
        try (OutputStream out = new FileOutputStream(file)) {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            // A failed write leaves the recording short, as a failing device would.
        }
    }
}
