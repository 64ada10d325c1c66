/*
 * Screen for dictating text: holding the microphone view records speech whose recognized text is
 * appended to an edit box, and Send returns the box's text to the caller. onCreate asks for
 * microphone permission. If the model directory is missing, it offers to download and unzip the
 * model before the touch and button listeners are wired. Each press runs two captures at once: a
 * MediaRecorder used only to sample levels for the wave view every 100 ms, and the
 * VoskSpeechRecognizer's own capture. Releasing or cancelling the touch stops both and hides the
 * recording UI.
 */
package cn.valdafen.edm2.speechtotext;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.utils.BaseTools;
import cn.valdafen.edm2.utils.DialogUtil;
import cn.valdafen.edm2.utils.GlobalData;
import cn.valdafen.edm2.utils.UIHelper;
import cn.valdafen.edm2.utils.log.RenbetoLoger;
import cn.valdafen.edm2.utils.permission.PermissionUtil;

import com.blankj.utilcode.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.File;
import java.io.IOException;

public class EditContentActivity extends AppCompatActivity {

    private static final String TAG = "EditContentActivity";
    private EditText editText;
    private TextView btnSend;
    private TextView btnClear;
    private View fabMicrophone;
    private TextView tvRecordingHint;
    private AudioWaveView audioWaveView;

    /**
     * True from a press that started recording until its release or cancel; the touch handler uses
     * it to ignore extra down events and to stop only once.
     */
    private boolean isLongPress = false;
    private long startTime = 0;

    private VoskSpeechRecognizer voskRecognizer;
    private MediaRecorder mediaRecorder;
    private AlertDialog permissPopup = null;

    /**
     * Created while the activity is constructed on the main thread, so the amplitude polls run
     * there; removeCallbacksAndMessages(null) cancels any pending poll.
     */
    private Handler handler = new Handler();
    /**
     * Guards the polling chain in updateWave, which stops rescheduling once this is false.
     */
    private boolean isRecording = false;

    private TextView tv_title;
    private ImageView iv_back_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_content);

        tv_title = this.findViewById(R.id.tv_title);
        tv_title.setText(this.getString(R.string.voice_input));
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setTextSize(18.0f);

        iv_back_title = findViewById(R.id.iv_back_title);
        iv_back_title.setVisibility(View.VISIBLE);
        iv_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        editText = findViewById(R.id.editTextContent);
        btnSend = findViewById(R.id.btnSend);
        btnClear = findViewById(R.id.btnClear);
        fabMicrophone = findViewById(R.id.fabMicrophone);
        tvRecordingHint = findViewById(R.id.tvRecordingHint);
        audioWaveView = findViewById(R.id.audioWaveView);

        // The request is asynchronous: the explanation dialog stays up until
        // onRequestPermissionsResult dismisses it, and the request code 111 must match the one
        // checked there.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            permissPopup = DialogUtil.showPermissDialog(this, getString(R.string.audio_title), getString(R.string.audio_text));
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 111);
        }

        voskRecognizer = new VoskSpeechRecognizer(this);
        // Listeners are wired only when the model is present, so the microphone and buttons do
        // nothing until a download has been unzipped.
        if (voskRecognizer.isModelExist()) {
            setupListeners();
        } else {
            new XPopup.Builder(this)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .autoDismiss(true)
                    .asConfirm(
                            this.getString(R.string.prompt),
                            this.getString(R.string.first_download_model),
                            this.getString(R.string.close),
                            this.getString(R.string.download),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The archive is saved under the model's zip name and unzipped
                                    // into the files directory, where isModelExist looks for the
                                    // model directory. If unzipping throws, the error is only
                                    // logged and the listeners stay unwired.
                                    BaseTools.downloadFileUseOkhttp(
                                            EditContentActivity.this,
                                            GlobalData.getInstance().getVosk_model_download_url_full(),
                                            voskRecognizer.getModelFileName(),
                                            new BaseTools.downLoadResult() {
                                                @Override
                                                public void onComplete(String apkPath) {
                                                    try {
                                                        ModelUtils.unzipWithZipFile(new File(apkPath), EditContentActivity.this.getFilesDir());
                                                        setupListeners();
                                                    } catch (IOException e) {
                                                        RenbetoLoger.e(TAG, e.getMessage());
                                                    }
                                                }

                                                @Override
                                                public void onFailed(int err) {
                                                    ToastUtils.showLong("下载失败！请稍后再试");
                                                    // A failed download closes the screen, since the
                                                    // screen cannot work without the model.
                                                    finish();
                                                }
                                            }
                                    );
                                }
                            },
                            new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            },
                            false)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dismissed before the empty check, so the dialog also closes when the request was
        // interrupted and returned no results.
        DialogUtil.dismissPermissDialog(permissPopup);
        if (grantResults.length == 0) return;

        // Only a denial needs handling; on a grant nothing more is required, because the listeners
        // are wired independently of the permission.
        if (requestCode == 111 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            UIHelper.showToast(this, getString(R.string.audio_permission));
            finish();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupListeners() {
        // Returning true for every event lets the view consume the whole gesture, so it keeps
        // receiving the matching UP or CANCEL.
        fabMicrophone.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A repeated down while recording is ignored, so a second recorder is never
                    // started over the first.
                    if (isLongPress) return true;
                    isLongPress = true;
                    startTime = System.currentTimeMillis();
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isLongPress) {
                        isLongPress = false;
                        stopRecording();
                    }
                    return true;
            }
            return true;
        });

        btnSend.setOnClickListener(v -> {
            String content = editText.getText().toString();
            Intent resultIntent = new Intent();
            // The caller reads the dictated text from the "content" extra; an empty box still
            // returns RESULT_OK with an empty string.
            resultIntent.putExtra("content", content);
            setResult(RESULT_OK, resultIntent);
            finish();
        });

        btnClear.setOnClickListener(v -> editText.setText(""));
    }

    /**
     * Order matters: the meter recorder starts before the recognizer, and if it throws, the method
     * returns before recognition starts. isLongPress stays true until release, when stopRecording
     * then runs with a null recorder.
     */
    private void startRecording() {
        tvRecordingHint.setVisibility(View.VISIBLE);
        audioWaveView.setVisibility(View.VISIBLE);
        audioWaveView.clear();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Only the amplitude readings are used; the encoded audio goes to this cache file,
            // which stopRecording deletes.
            mediaRecorder.setOutputFile(new File(getCacheDir(), "temp_audio.tmp").getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();

            isRecording = true;
            // Starts the 100 ms polling chain; it must follow isRecording = true or updateWave
            // returns at once.
            updateWave();
        } catch (Exception e) {
            Log.e(TAG, "启动录音测音量失败", e);
            stopRecordingUI();
            editText.append("\n[录音启动失败]");
            return;
        }

        try {
            voskRecognizer.startListening(new VoskSpeechRecognizer.ResultCallback() {
                @Override
                public void onResult(String resultText) {
                    runOnUiThread(() -> {
                        // All whitespace is removed, including spaces between recognized words, so
                        // "ab cd" is appended as "abcd"; a result that is empty after stripping
                        // appends nothing.
                        String cleanedText = resultText.replaceAll("\\s+", "");
                        RenbetoLoger.e(TAG, cleanedText);
                        if (!cleanedText.isEmpty()) {
                            editText.append(cleanedText);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        editText.append("\n[识别错误: " + error + "]");
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "录音启动失败", e);
            editText.append("\n[录音失败]");
        }
    }

    /**
     * Pending polls are cancelled first so updateWave does not call getMaxAmplitude on a recorder
     * that is about to be released. stopListening then waits up to one second for the recognizer's
     * worker thread before the UI is hidden.
     */
    private void stopRecording() {
        isRecording = false;
        handler.removeCallbacksAndMessages(null);

        if (mediaRecorder != null) {
            try {
                // stop() can throw if no audio was captured yet. Its catch lets the recorder be
                // released and the recognizer and the UI still be stopped.
                mediaRecorder.stop();
            } catch (Exception ignored) {}
            try {
                mediaRecorder.release();
                File tempFile = new File(getCacheDir(), "temp_audio.tmp");
                tempFile.delete();
            } catch (Exception ignored) {}
            // Nulled so onDestroy and the next press do not touch a released recorder.
            mediaRecorder = null;
        }

        if (voskRecognizer != null) {
            voskRecognizer.stopListening();
        }

        runOnUiThread(this::stopRecordingUI);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception ignored) {}
            mediaRecorder = null;
        }
        if (voskRecognizer != null) {
            voskRecognizer.cleanup();
        }
    }

    private void stopRecordingUI() {
        tvRecordingHint.setVisibility(View.GONE);
        audioWaveView.setVisibility(View.GONE);
        audioWaveView.clear();
    }

    // Polls the recorder's amplitude every 100 ms while recording to drive the wave view
    private void updateWave() {
        if (!isRecording) return;
        try {
            // getMaxAmplitude reports the peak since the previous call, so each poll yields the
            // loudest sample of the last 100 ms; the wave view caps it at 8000.
            int maxAmp = mediaRecorder.getMaxAmplitude();
            audioWaveView.updateAmplitude(maxAmp);
            // The next poll is scheduled only after a successful read, so an exception ends the
            // chain for this press.
            handler.postDelayed(this::updateWave, 100);
        } catch (Exception e) {
        }
    }
}
