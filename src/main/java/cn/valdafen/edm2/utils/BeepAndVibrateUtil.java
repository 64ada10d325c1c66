/*
 * Plays a tone through a shared ToneGenerator, then vibrates; a tone failure is logged and does
 * not stop the vibration.
 */
package cn.valdafen.edm2.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

/**
 * 扫描/读卡成功提示：响一声并短振动
 */
public class BeepAndVibrateUtil {

    /**
     * Created on the first call and reused afterwards; nothing here releases it.
     */
    private static ToneGenerator toneGenerator;

    public static void beepAndVibrate(Context context) {
        try {
            if (toneGenerator == null) {
                // Volume 80 on ToneGenerator's 0 to 100 scale.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            // 音频系统不可用时ToneGenerator构造会抛出异常，只振动
            RenbetoLoger.e("BeepAndVibrateUtil", "beep failed: " + e);
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // API 26 and later use VibrationEffect, older versions the plain duration overload; both
        // vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(100);
        }
    }
}
