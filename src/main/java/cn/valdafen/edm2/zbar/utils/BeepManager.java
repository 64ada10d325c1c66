/*
 * Plays one short beep on the notification stream to signal a successful read.
 */
package cn.valdafen.edm2.zbar.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

//读卡/扫码成功的提示音
public class BeepManager {
    private static final int DURATION = 150;
    private final Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void startRing() {
        // Points the activity's volume keys at the same stream the beep uses.
        activity.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        try {
            // Volume is 80 on ToneGenerator's 0–100 scale; if the tone engine cannot be created,
            // the RuntimeException is logged instead of crashing the caller.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, DURATION);
        } catch (RuntimeException e) {
            RenbetoLoger.e("BeepManager", "beep failed: " + e);
        }
    }

    //提示音的时长(毫秒)
    public long getTimeDuration() {
        return DURATION;
    }
}
