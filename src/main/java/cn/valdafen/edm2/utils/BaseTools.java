/*
 * Small app helpers: app version name, hiding the soft keyboard, the screen title, and two
 * downloads. Both download methods run the private download method on a new thread, which fetches
 * a URL over HttpURLConnection into FileUtil.getPrivatePath() and turns a non-200 reply into
 * HttpError. downloadAPKUseOkhttp then opens the installer, while downloadFileUseOkhttp reports
 * the result through downLoadResult.
 */
package cn.valdafen.edm2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.valdafen.edm2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseTools {

    /**
     * setErrorMsg is called on the download thread, not the UI thread, so an implementation that
     * touches views must post to the UI thread itself.
     */
    public interface openApkFailedResult {
        void setErrorMsg(String errorMsg);
    }

    /**
     * Both methods are called on the UI thread through runOnUiThread, and exactly one of them runs
     * per download.
     */
    public interface downLoadResult {
        void onComplete(String path);

        void onFailed(int err);
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure yields "" rather than null.
            return "";
        }
    }

    public static void hideSoftInputFromWindow(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view the decor view still supplies a window token, so the keyboard
            // can be hidden anyway.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 标题显示服务器设置的系统名称，未设置时显示应用名。 */
    public static void setTitle(Activity activity, TextView tv_title) {
        String name = GlobalData.getInstance().getApp_login_page_sys_name();
        tv_title.setText(name == null || name.isEmpty() ? activity.getString(R.string.app_name) : name);
    }

    /** 下载安装包到 FileUtil.getPrivatePath()，完成后打开系统安装界面；失败原因经 result 报告。 */
    public static void downloadAPKUseOkhttp(final Activity activity, final openApkFailedResult result, final String url, final String fileName) {
        // Network I/O is not allowed on Android's main thread, hence the worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(url, fileName);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The content URI plus FLAG_GRANT_READ_URI_PERMISSION lets the installer read
                    // a file kept in app storage.
                    intent.setDataAndType(FileUtil.getUri(activity, apk), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null".
                    result.setErrorMsg(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /** 下载文件到 FileUtil.getPrivatePath()，在主线程回调；失败时 err 为 HTTP 状态码，网络或读写错误为 -1。 */
    public static void downloadFileUseOkhttp(final Activity activity, final String url, final String fileName, final downLoadResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 for any failure other than HttpError, such as a timeout or a write
                // error.
                int err = -1;
                try {
                    final File file = download(url, fileName);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            result.onComplete(file.getAbsolutePath());
                        }
                    });
                    // Returning here keeps onFailed from running after a successful download.
                    return;
                } catch (HttpError e) {
                    err = e.code;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // err is reassigned above, so it is copied into a final local that the anonymous
                // Runnable may capture.
                final int code = err;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.onFailed(code);
                    }
                });
            }
        }).start();
    }

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /**
     * Saves under fileName, truncating any existing file of that name.
     */
    private static File download(String url, String fileName) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // Any status but 200 fails before a file is created; a 404 reply, for example, reaches
            // onFailed as 404.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpError(conn.getResponseCode());
            }
            File file = new File(FileUtil.getPrivatePath(), fileName);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return file;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            conn.disconnect();
        }
    }
}
