/*
 * Extends MediaPlayer to load one clip, start it once prepared and push progress to a listener.
 * play chooses the source and prepares asynchronously. On prepare it starts playback, reports the
 * duration and schedules a 10 ms timer task that posts the current position to the listener's
 * handler while isStopPlay is false. The start, pause, stop and release overrides set that flag,
 * so ticks follow playback. Completion sets it and posts WHAT_SEEK_COMPLETE, and release also
 * cancels the timer.
 */
package cn.valdafen.edm2.view.RecordDialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import cn.valdafen.edm2.MyApplication;
import cn.valdafen.edm2.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MyMediaPlayer extends MediaPlayer {
    /**
     * Written by the playback overrides and the completion callback, and read by the timer task;
     * while true, ticks send nothing.
     */
    private boolean            isStopPlay = false;
    private Timer              timer      = new Timer();
    private MyMediaPlayerListener mediaPlayerListener;

    public MyMediaPlayer(MyMediaPlayerListener listener) {
        mediaPlayerListener = listener;
    }

    public void play(Context context, String url, int type) {
        try {
            // The local source is always the fixed file that RecordDialog renames its output to;
            // url is not used on this branch.
            if (type == MusicPlayerDialog.TYPE_LOCAL) { // 通过Uri打开本地安卓受保护路径的音频文件
                setDataSource(context, FileUtil.getUri(context, new File(RecordDialog.AudioRecordFilePath + RecordDialog.AudioRecordFileName)));
            } else { //播放网络音频文件，通过代理地址播放
                // A network url is rewritten through the application's proxy before it becomes the
                // data source.
                String proxyUrl = MyApplication.getProxy(context).getProxyUrl(url);
                setDataSource(proxyUrl);
            }
            prepareAsync();

            // 准备完成异步接口监听：设置播放时长，并开启定时线程
            setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MyMediaPlayer.this.start();
                    mediaPlayerListener.setDuration(mp.getDuration() + 10);
                    // The timer is scheduled only after preparation, so positions are read only
                    // from a prepared, started player; delay 0, period 10 ms.
                    MyMediaPlayer.this.timer.schedule(task, 0, 10);
                }
            });

            //播放完成监听
            setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isStopPlay = true;

                    //重新显示播放图标并重置进度条，发送消息
                    Message message = new Message();
                    message.what = MusicPlayerDialog.WHAT_SEEK_COMPLETE;
                    mediaPlayerListener.getHandler().sendMessage(message);
                }
            });
        } catch (IOException e) {
            // An IOException from setDataSource is only logged, and the listeners below are never
            // set, so no duration or completion reaches the dialog.
            e.printStackTrace();
        }
    }

    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!isStopPlay) {
                Message message = new Message();
                message.arg1 = getCurrentPosition();
                message.what = MusicPlayerDialog.WHAT_CURRENT_DURATION;
                mediaPlayerListener.getHandler().sendMessage(message);
            }
        }
    };


    @Override
    public void start() throws IllegalStateException {
        isStopPlay = false;
        super.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        isStopPlay = true;
        super.pause();
    }

    @Override
    public void release() {
        isStopPlay = true;
        releaseTimer();
        super.release();
    }

    @Override
    public void stop() throws IllegalStateException {
        isStopPlay = true;
        super.stop();

    }

    /**
     * Cancels and nulls both the timer and the task; a second call does nothing because of the
     * null checks.
     */
    public void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public interface MyMediaPlayerListener {
        void setDuration(int duration);

        Handler getHandler();
    }
}
