// Stand-in for com.czt.mp3recorder.MP3Recorder (AndroidMP3Recorder, not served): records 16-bit mono
// PCM through android.media.AudioRecord and writes it to the file as a WAV stream (no mp3 encoder).
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {
    /** What the error handler receives when the microphone can't be opened. */
    public static final int ERROR_TYPE = 22;
    private static final int SAMPLE_RATE = 44100;

    private final File file;
    private Handler errorHandler;
    private AudioRecord audioRecord;
    private volatile boolean recording;
    private volatile boolean pause;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setErrorHandler(Handler handler) {
        errorHandler = handler;
    }

    public void start() throws IOException {
        if (recording) return;
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final int size = Math.max(min, 4096);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            if (errorHandler != null) errorHandler.sendEmptyMessage(ERROR_TYPE);
            return;
        }
        final RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        writeHeader(out, 0);
        audioRecord.startRecording();
        recording = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[size];
                long data = 0;
                try {
                    while (recording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            if (errorHandler != null) errorHandler.sendEmptyMessage(ERROR_TYPE);
                            break;
                        }
                        if (n > 0 && !pause) {
                            out.seek(44 + data);
                            out.write(buffer, 0, n);
                            data += n;
                            writeHeader(out, data);
                        }
                    }
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    audioRecord.stop();
                    audioRecord.release();
                }
            }
        }, "MP3Recorder");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Unlike the library, which writes LAME-encoded MP3 frames, this rewrites the 44-byte WAV
     * header after each chunk so its sizes match the bytes written so far even if recording stops
     * early: the RIFF size is 36 plus the data bytes and the data size is the data bytes, e.g.
     * 4096 bytes of samples give 4132 and 4096.
     */
    private static void writeHeader(RandomAccessFile out, long dataLen) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataLen));
        put(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;  // PCM
        h[22] = 1;  // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        h[32] = 2;  // block align
        h[34] = 16; // bits per sample
        put(h, 36, "data");
        putInt(h, 40, (int) dataLen);
        out.seek(0);
        out.write(h);
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    public void stop() {
        pause = false;
        recording = false;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isPause() {
        return pause;
    }

    public boolean isRecording() {
        return recording;
    }
}
