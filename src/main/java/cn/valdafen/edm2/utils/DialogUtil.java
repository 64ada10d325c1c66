/*
 * Owns one spinner ProgressDialog per instance, created on first use and then reused by the show,
 * message, close and status methods; two static helpers show and dismiss a permission explanation
 * dialog.
 */
package cn.valdafen.edm2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
    private final Context context;
    private ProgressDialog loadingDialog;

    public DialogUtil(Context context) {
        this.context = context;
    }

    /** 显示转圈的加载框，不可手动取消。 */
    public void createCircleLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message);
        // Skips show() when the context is a finishing Activity, since adding a window for a
        // closing Activity can fail.
        if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing until createCircleLoadingDialog has built the dialog.
     */
    public void setDialogMessage(String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    public void closeCircleLoadingDialog() {
        // The isShowing check makes repeated or early close calls harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /** 申请权限时显示用途说明，权限结果返回后由 dismissPermissDialog 关闭。 */
    public static AlertDialog showPermissDialog(Activity activity, String title, String msg) {
        if (activity.isFinishing()) {
            // Callers may get null here; dismissPermissDialog accepts it.
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).create();
        dialog.show();
        return dialog;
    }

    public static void dismissPermissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
