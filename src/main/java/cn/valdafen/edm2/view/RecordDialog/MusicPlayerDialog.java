/*
 * Shows a full-width dialog that plays one audio clip, either from a URL or from the local
 * recording file, with a play/pause toggle, a stop button, a seek bar and elapsed and total time
 * labels. The dialog owns a MyMediaPlayer and serves as its listener. The player reports the total
 * length through setDuration and posts position and completion messages to the Handler returned by
 * getHandler, which updates the labels and bar. showDialog both shows the window and starts
 * playback. Dismissing releases the player and nulls it, so a dismissed instance does not play
 * again.
 */
package cn.valdafen.edm2.view.RecordDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.utils.MathUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

public class MusicPlayerDialog implements MyMediaPlayer.MyMediaPlayerListener {

    /**
     * Values kept in the play button's tag, set together with the icon on each click: TYPE_PAUSE
     * goes with the pause icon and a started player, and TYPE_PLAYING goes with the play icon and
     * a paused player.
     */
    public static final int TYPE_PLAYING = 0; //播放状态
    public static final int TYPE_PAUSE = 1;   //暂停状态
    /**
     * Source kinds passed to MyMediaPlayer.play. TYPE_LOCAL reads the fixed RecordDialog file and
     * ignores the URL, and any other value goes through the proxy.
     */
    public static final int TYPE_URL = 0;     //从网络URL地址获取音频文件
    public static final int TYPE_LOCAL = 1;   //从本地获取音频文件

    /**
     * Handler message codes: WHAT_CURRENT_DURATION carries the position in milliseconds in arg1,
     * and WHAT_SEEK_COMPLETE is sent when playback ends and triggers a reset.
     */
    public static final int WHAT_CURRENT_DURATION = 0;  //当前播放时长
    public static final int WHAT_SEEK_COMPLETE    = 1;  //播放完成

    private Dialog dialog;
    private Context mContext;
    private String  mMusicUrl = "";
    private int     mSrcType;


    private TextView  tv_current_duration, tv_total_duration;
    private ImageView iv_music_play,       iv_music_stop;
    private SeekBar   seekBar;

    private MyMediaPlayer mediaPlayer; //音频播放器

    public MusicPlayerDialog(Context context, String url, int type) {
        mContext = context;
        mMusicUrl = url;
        mSrcType = type;
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_music_player, null);
        iv_music_play = view.findViewById(R.id.iv_music_play);
        iv_music_stop = view.findViewById(R.id.iv_music_stop);
        tv_current_duration = view.findViewById(R.id.tv_current_duration);
        tv_total_duration = view.findViewById(R.id.tv_total_duration);
        seekBar = view.findViewById(R.id.seekbar_music);

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


        mediaPlayer = new MyMediaPlayer(this);
        mediaPlayer.setScreenOnWhilePlaying(true);

        //音频播放按钮点击监听
        iv_music_play.setTag(TYPE_PAUSE);
        iv_music_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag starts as TYPE_PAUSE because showDialog starts playback right away, so
                // the first click pauses.
                if ((Integer) iv_music_play.getTag() == TYPE_PAUSE) { //如果是暂停，则变成播放按钮
                    iv_music_play.setImageResource(R.mipmap.music_play);
                    iv_music_play.setTag(TYPE_PLAYING);
                    mediaPlayer.pause();
                } else {  //如果是播放，则变成暂停按钮
                    iv_music_play.setImageResource(R.mipmap.music_pause);
                    iv_music_play.setTag(TYPE_PAUSE);
                    mediaPlayer.start();
                }
            }
        });

        //拖动进度条监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The handler's own setProgress calls also arrive here with
                // fromUser false and are ignored. Progress and max are both in milliseconds, so
                // the value goes to seekTo unchanged.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //停止音频播放并重置进度
        iv_music_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPlayerState();
            }
        });

        // Nulling the field after release makes showDialog and resetPlayerState skip the player
        // from then on; release also cancels the player's timer.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //释放播放器资源
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = null;
            }
        });
    }

    /**
     * Shared by the stop button and the completion message. It rewinds to 0, pauses, and shows the
     * play icon with tag TYPE_PLAYING so the next click starts playback. It then posts position 0
     * so the label and bar go back to the start through the same handler path as timer updates.
     */
    private void resetPlayerState() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        }
        iv_music_play.setImageResource(R.mipmap.music_play);
        iv_music_play.setTag(TYPE_PLAYING);

        Message message = new Message();
        message.arg1 = 0;
        message.what = MusicPlayerDialog.WHAT_CURRENT_DURATION;
        handler.sendMessage(message);
    }

    /**
     * play prepares asynchronously, so the total label and bar max stay unset until setDuration
     * arrives.
     */
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
        if (mediaPlayer != null) {
            mediaPlayer.play(mContext, mMusicUrl, mSrcType);
        }
    }

    /*******************设置播放器总时长，并提供更新播放进度的Handler*******************/
    @Override
    public void setDuration(int duration) {
        RenbetoLoger.e("setDuration", "duration:" + duration);
        // The label and the bar both use the raw value: a 5010 reported duration sets the bar max
        // to 5010 and formats the label from 5010.
        tv_total_duration.setText(MathUtil.msToM(duration));
        seekBar.setMax(duration);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the dialog; the
     * player's Timer thread posts here, which keeps every label and bar update on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CURRENT_DURATION:  // 获取播放的当前时长，并更新到UI
                    int currentDuration = msg.arg1;
                    tv_current_duration.setText(MathUtil.msToM(currentDuration));
                    seekBar.setProgress(currentDuration);
                    break;
                case WHAT_SEEK_COMPLETE: // 重新设置播放器状态
                    resetPlayerState();
                    break;
                default:
                    break;
            }
        }
    };

}
