/*
 * Streams microphone audio into an offline Vosk recognizer and reports recognized text.
 * startListening loads the model from the files directory, opens a 16 kHz mono 16-bit capture and
 * starts a worker thread. The worker feeds each buffer to the recognizer and posts every non-empty
 * finished utterance, plus the final result when stopped, to the callback on the main thread.
 * stopListening clears the shared flag and waits up to a second for the worker, while cleanup
 * separately releases capture, recognizer and model.
 */
package cn.valdafen.edm2.speechtotext;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.vosk.Model;
import org.vosk.Recognizer;

public class VoskSpeechRecognizer {
    private static final String TAG = "VoskRecognizer";
    private static final int SAMPLE_RATE = 16000;
    /**
     * Name of the model directory under the files directory; with ".zip" appended it is also the
     * download file name.
     */
    public final String modelName = "vosk-model-small-cn";
    public final String modelFileExt = "zip";

    private final Context context;
    private AudioRecord audioRecord;

    private Recognizer recognizer;
    private Model model;

    /**
     * Loop flag shared between the calling thread and the worker; the worker exits after its
     * current read once this is false.
     */
    private boolean isRecording = false;
    private Thread recordingThread;
    private ResultCallback callback;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResultCallback {
        void onResult(String text);
        void onError(String error);
    }

    public VoskSpeechRecognizer(Context context) {
        // The application context is kept so the recognizer does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    public Boolean isModelExist() {
        try {
            return ModelUtils.isModelExist(context, modelName);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getModelFileName() {
        return modelName + "." + modelFileExt;
    }

    public void startListening(ResultCallback callback) {
        this.callback = callback;

        try {
            // Returns at once when the model directory already exists, for example after a
            // downloaded archive was unzipped.
            ModelUtils.copyAssetsModel(context, modelName);
            File modelDir = new File(context.getFilesDir(), modelName);
            model = new Model(modelDir.getAbsolutePath());
            recognizer = new Recognizer(model, SAMPLE_RATE);

            int bufferSize = AudioRecord.getMinBufferSize(
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            ) * 4;
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize
            );

            audioRecord.startRecording();
            isRecording = true;

            recordingThread = new Thread(() -> {
                // 4096 bytes is 2048 16-bit samples, or 128 ms of audio at 16 kHz.
                int BUFFER_SIZE = 4096;
                byte[] buffer = new byte[BUFFER_SIZE];

                while (isRecording) {
                    int bytesRead = audioRecord.read(buffer, 0, buffer.length);
                    // A negative count is an error code; the chunk is skipped and the loop polls
                    // the flag again.
                    if (bytesRead < 0) continue;

                    // acceptWaveForm returns true when it detects the end of an utterance;
                    // getResult then returns that utterance's JSON.
                    if (recognizer.acceptWaveForm(buffer, bytesRead)) {
                        String json = recognizer.getResult();
                        String text = parseResult(json);
                        if (!text.isEmpty()) {
                            mainHandler.post(() -> {
                                if (callback != null) callback.onResult(text);
                            });
                        }
                    }
                }

                // getFinalResult flushes audio not yet reported. Unlike the loop's results, it is
                // posted even when empty.
                String finalJson = recognizer.getFinalResult();
                String finalText = parseResult(finalJson);
                mainHandler.post(() -> {
                    if (callback != null) callback.onResult(finalText);
                });
            });
            recordingThread.start();

        } catch (Exception e) {
            RenbetoLoger.e(TAG, "初始化失败");
            if (callback != null) callback.onError("初始化失败" + e.getMessage());
            cleanup();
        }
    }

    public void stopListening() {
        // Only ends the loop; capture, recognizer and model stay open until cleanup. The join is
        // capped at one second, so a worker still blocked in read may outlive this call.
        isRecording = false;
        if (recordingThread != null) {
            try {
                recordingThread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared, so the caller can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void cleanup() {
        // Capture is stopped before the recognizer and model are closed, and each field is nulled
        // so a repeated call skips what is already released.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        if (recognizer != null) {
            recognizer.close();
            recognizer = null;
        }
        if (model != null) {
            model.close();
            model = null;
        }
    }

    /**
     * Returns the trimmed "text" field, or "" for null, empty or malformed JSON or a missing
     * field; for example {"text":" abc "} gives "abc".
     */
    private String parseResult(String json) {
        if (json == null || json.isEmpty()) return "";
        try {
            JSONObject obj = new JSONObject(json);
            return obj.optString("text", "").trim();
        } catch (Exception e) {
            return "";
        }
    }
}
