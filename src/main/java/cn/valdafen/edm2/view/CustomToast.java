/*
 * A single shared instance keeps the most recent toast so that cancelToast can hide it.
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局唯一的提示框：新提示替换仍在显示的旧提示
 */
public class CustomToast {
    public static final CustomToast INSTANCE = new CustomToast();
    private Toast toast;

    private CustomToast() {
    }

    public void showToast(Context context, String text, int duration) {
        // Built from the application context, so the stored toast does not reference the calling
        // activity.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
