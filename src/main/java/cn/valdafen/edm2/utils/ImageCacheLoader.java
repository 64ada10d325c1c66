/*
 * Downloads an attachment image into an images folder under the app cache directory, runs that
 * work on a three-thread pool, and posts either the file's absolute path or the IOException to the
 * main looper. A non-empty file already at the id's path is reused with no network call. Otherwise
 * download streams the HTTP body into a temporary file and renames it onto the target, so the
 * target only ever holds a complete body.
 */
package cn.valdafen.edm2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 离线附件图片缓存：后台下载到应用缓存目录（按附件id命名，已下载的直接复用），在主线程回调本地路径
 */
public class ImageCacheLoader {

    /**
     * Both methods run on the main thread because every call is posted through mainHandler; atmId
     * and url are passed back so one callback can tell several requests apart.
     */
    public interface ImageCacheCallback {
        void onImageCached(int atmId, String url, String localPath);

        void onError(int atmId, String url, Exception e);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Core and maximum sizes are both 3 and the queue is unbounded, so at most three downloads run
     * at once and later requests wait in order instead of being rejected.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    static {
        // Idle core threads end after 30 seconds, so the pool keeps no threads while nothing is
        // loading.
        executor.allowCoreThreadTimeOut(true);
    }

    public static void cacheImageAndGetPath(Context context, int atmId, String url, ImageCacheCallback callback) {
        // The path depends only on atmId, so two urls with the same id share one cached file.
        File file = new File(new File(context.getCacheDir(), "images"), atmId + ".jpg");
        executor.execute(() -> {
            try {
                // length() is 0 for a missing file as well as an empty one, so both cases download
                // again.
                if (file.length() == 0) {
                    download(url, file);
                }
                mainHandler.post(() -> callback.onImageCached(atmId, url, file.getAbsolutePath()));
            } catch (IOException e) {
                // Only IOException is turned into onError.
                mainHandler.post(() -> callback.onError(atmId, url, e));
            }
        });
    }

    private static void download(String url, File file) throws IOException {
        file.getParentFile().mkdirs();
        // one temp file per pool thread, so two downloads of the same id never write the same file
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } finally {
            conn.disconnect();
        }
        // The rename happens only after both streams are closed; if it fails, the temporary file
        // is deleted before the error is thrown.
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("无法保存图片：" + file);
        }
    }
}
