/*
 * Bottom-anchored, non-cancelable dialog that records one MP3 clip through the RecordManager
 * library and reports its file name and length in seconds to a RecordListener. Construction
 * requests microphone and storage permissions from the Activity, configures the shared
 * RecordManager and builds the view. One tap on the record image starts recording and a one-second
 * timer. The next tap stops it, checks that the fixed output file exists and hands it to the
 * listener. Cancel, a missing file and a permission refusal all end in dismissDialog, which stops
 * the recorder and timer.
 */
package cn.valdafen.edm2.view.RecordDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.utils.FileUtil;
import cn.valdafen.edm2.utils.permission.PermissionHelper;
import cn.valdafen.edm2.utils.permission.PermissionInterface;

import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordDialog implements PermissionInterface {

    public static final int TYPE_IDLE = 0;      //空闲状态
    public static final int TYPE_RECORDING = 1; //录制状态

    /**
     * Computed once when the class loads, from the application's first external files directory;
     * MyMediaPlayer opens this same path plus AudioRecordFileName for TYPE_LOCAL playback.
     */
    public static final String AudioRecordFilePath = ContextCompat.getExternalFilesDirs(MyApplication.getApplication(), null)[0].getAbsolutePath() + "/renbetoRecord/";
    public static final String AudioRecordFileName = "temporaryRecord.mp3";

    private Dialog    dialog;
    private Context   mContext;
    private ImageView iv_record;
    private TextView  tv_cancle;
    private PermissionHelper mPermissionHelper;
    private RecordListener   mListener;

    //录音时长相关
    private int   recordTime = 0;
    private Timer timer;

    /**
     * The context must be an Activity, because the permission helper is built from a cast.
     */
    public RecordDialog(Context context, int recordType, RecordListener listener) {
        mContext = context;
        mListener = listener;

        mPermissionHelper = new PermissionHelper((Activity) mContext, this);
        mPermissionHelper.requestPermissions();
        initDialog();
    }

    private void initDialog() {
        // RecordManager is a singleton, so these settings apply to everything that uses it: MP3 at
        // 16000 Hz with 8-bit PCM encoding, written into AudioRecordFilePath.
        RecordManager.getInstance().init(MyApplication.getApplication(), false);
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setSampleRate(16000));
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_8BIT));
        RecordManager.getInstance().changeRecordDir(AudioRecordFilePath);
        // Whatever name the library gives its output is renamed to the fixed file that the stop
        // branch checks and the player reads.
        RecordManager.getInstance().setRecordResultListener(result -> {
            FileUtil.renameFile(result.getPath(), AudioRecordFilePath + AudioRecordFileName);
        });

        dialog = new Dialog(mContext, R.style.RecordDialogStyle);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_record, null);
        iv_record = view.findViewById(R.id.iv_record);
        tv_cancle = view.findViewById(R.id.tv_cancle);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        iv_record.setTag(TYPE_IDLE);
        iv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Integer) iv_record.getTag() == TYPE_IDLE) {
                    iv_record.setImageResource(R.mipmap.record_stop);
                    iv_record.setTag(TYPE_RECORDING);

                    RecordManager.getInstance().start();
                    Toast.makeText(mContext, "开始录制", Toast.LENGTH_SHORT).show();

                    //启动定时器记录录音时长
                    timer = new Timer();
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            recordTime += 1;
                        }
                    };
                    timer.schedule(task, 0, 1000);
                } else {
                    iv_record.setImageResource(R.mipmap.record_start);
                    iv_record.setTag(TYPE_IDLE);

                    RecordManager.getInstance().stop();
                    File file = new File(AudioRecordFilePath + AudioRecordFileName);
                    // With no file at the fixed path, the listener is not called and the dialog
                    // closes.
                    if (!file.exists()) {
                        Toast.makeText(mContext, "录音失败：录音文件不存在，请重试", Toast.LENGTH_SHORT).show();
                        dismissDialog();
                        return;
                    }
                    if (mListener != null) {
                        // Passes the bare file name, not the full path, and the tick count in
                        // seconds.
                        mListener.stopRecord(AudioRecordFileName, recordTime);
                    }
                    recordTime = 0; //重置录音时长
                    dismissDialog();
                    Toast.makeText(mContext, "结束录制", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // "-1" with time 0 is what the listener receives on cancel, in place of the file
                // name sent after a finished recording.
                if (mListener != null) mListener.stopRecord("-1", 0);
            }
        });
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Stops the recorder even when it is idle, so it serves cancel, permission failure and both
     * stop outcomes. The timer is cancelled and dropped so the next recording creates a new one.
     */
    public void dismissDialog() {
        RecordManager.getInstance().stop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //定时器，实现记录录音时长功能
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            recordTime += 1;
        }
    };

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    /**
     * A refusal closes the dialog, stopping any recorder or timer already running, then tells the
     * user why.
     */
    @Override
    public void requestPermissionsFail() {
        dismissDialog();
        Toast.makeText(mContext, "没有录音权限，请授权后使用", Toast.LENGTH_SHORT).show();
    }

    public interface RecordListener {
        void stopRecord(String file, int time);
    }
}
