// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), which no registry serves: only the members this app calls.
// Records mono PCM from the microphone with AudioRecord. WAV and MP3 formats are both written as a WAV
// container (no MP3 encoder here); the file keeps the requested extension. PCM is written raw.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final RecordManager INSTANCE = new RecordManager();
    private RecordConfig config = new RecordConfig();
    private RecordResultListener resultListener;
    private Application context;
    private AudioRecord audioRecord;
    private RandomAccessFile out;
    private File file;
    private Thread thread;
    private volatile boolean recording;
    private int bits;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean showLog) {
        // showLog is ignored in this stub; the library's init uses it to switch its own logging on
        // or off.
        context = application;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig recordConfig) {
        config = recordConfig;
    }

    public void changeRecordDir(String dir) {
        config.setRecordDir(dir);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    /** Starts recording into a new file; does nothing when already recording or the microphone can't be opened. */
    public synchronized void start() {
        if (recording) return;
        int rate = config.getSampleRate(), encoding = config.getEncodingConfig();
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, encoding);
        if (min <= 0 && encoding != AudioFormat.ENCODING_PCM_16BIT) {
            encoding = AudioFormat.ENCODING_PCM_16BIT;
            min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, encoding);
        }
        final int size = Math.max(min, 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, encoding, size);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("microphone not available");
            String dir = config.getRecordDir() != null ? config.getRecordDir()
                    : (context != null ? context.getCacheDir().getAbsolutePath() : ".");
            new File(dir).mkdirs();
            file = new File(dir, "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date())
                    + config.getFormat().getExtension());
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            if (config.getFormat() != RecordConfig.RecordFormat.PCM) out.write(new byte[44]);
            bits = encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
            audioRecord.startRecording();
        } catch (Exception e) {
            // A failure here is only written to the log and start returns without a word to the
            // caller, unlike the library, which reports recording errors to its state listener.
            Log.e(TAG, "start failed", e);
            if (file != null) file.delete();
            release();
            return;
        }
        recording = true;
        final long bytesPerSecond = (long) rate * bits / 8, started = System.nanoTime();
        thread = new Thread(() -> {
            byte[] buf = new byte[size];
            long written = 0;
            while (recording) {
                int n = audioRecord.read(buf, 0, buf.length);
                try {
                    if (n > 0) {
                        out.write(buf, 0, n);
                        written += n;
                    }
                    // a source that returns at once is paced to real time; the microphone blocks by itself
                    long ahead = written * 1000 / bytesPerSecond - (System.nanoTime() - started) / 1000000;
                    if (n <= 0 || ahead > 0) Thread.sleep(Math.max(10, ahead));
                } catch (IOException | InterruptedException e) {
                    break;
                }
            }
        }, "RecordManager");
        thread.start();
    }

    /** Stops recording, finishes the file and hands it to the result listener before returning. */
    public synchronized void stop() {
        if (!recording) return;
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException ignored) {
            // already stopped
        }
        try {
            thread.join(2000);
            if (config.getFormat() != RecordConfig.RecordFormat.PCM) writeWavHeader();
        } catch (InterruptedException | IOException e) {
            Log.e(TAG, "stop failed", e);
        }
        File result = file;
        release();
        if (resultListener != null && result != null) resultListener.onResult(result);
    }

    private void writeWavHeader() throws IOException {
        int rate = config.getSampleRate(), blockAlign = bits / 8;
        long data = out.length() - 44;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (data + 36)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate * blockAlign));
        out.writeShort(Short.reverseBytes((short) blockAlign));
        out.writeShort(Short.reverseBytes((short) bits));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) data));
    }

    private void release() {
        if (audioRecord != null) audioRecord.release();
        audioRecord = null;
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
            // nothing left to write
        }
        out = null;
        file = null;
    }
}
