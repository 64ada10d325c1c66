/*
 * File helpers built around one app storage directory from getPrivatePath, used by saveFile here
 * and by BaseTools' downloads. getUri exposes such files through FileProvider, and
 * getFileAbsolutePath turns a picker Uri into a readable path, copying the content into the cache
 * when no usable path exists.
 */
package cn.valdafen.edm2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import cn.valdafen.edm2.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** 应用自己的文件目录（安装包、头像等放在这里）。 */
    public static String getPrivatePath() {
        Context context = MyApplication.getApplication();
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so internal
        // storage is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Makes sure the directory exists; the result is ignored because an existing directory
        // also returns false.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static void renameFile(String from, String to) {
        File dest = new File(to);
        // The target is removed first because File.renameTo may fail when the target already
        // exists.
        dest.delete();
        new File(from).renameTo(dest);
    }

    /** 文件大小（KB），文件不存在时为 0。 */
    public static int getFileSizeKB(String path) {
        // Integer division truncates, so 1536 bytes gives 1; File.length is 0 for a missing file.
        return path == null ? 0 : (int) (new File(path).length() / 1024);
    }

    /** 应用文件的 content: 地址，经清单里的 FileProvider 交给其他应用（安装界面、播放器）。 */
    public static Uri getUri(Context context, File file) {
        // The authority must match the provider entry exactly, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** 把位图存为 JPEG，返回文件路径，失败时返回 null。 */
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        File file = new File(getPrivatePath(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把选择器返回的 Uri 换成本地路径：file 直接取路径；content 先查 _data 列，
     * 查不到时复制到缓存目录再返回副本路径。
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = "picked_file";
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A _data path is used only if the file can actually be read from it; otherwise
                // the content is copied below.
                if (i >= 0 && c.getString(i) != null && new File(c.getString(i)).canRead()) {
                    return c.getString(i);
                }
                i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (i >= 0 && c.getString(i) != null) {
                    // getName keeps only the last path part, so a display name like "a/b.jpg"
                    // still lands in the cache directory as "b.jpg".
                    name = new File(c.getString(i)).getName();
                }
            }
        } catch (Exception e) {
            // A failed query is not fatal; the copy below is still tried.
            e.printStackTrace();
        }
        // A copy with the same name replaces the earlier one.
        File copy = new File(context.getCacheDir(), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
