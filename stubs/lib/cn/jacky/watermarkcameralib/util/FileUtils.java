// Stand-in for the watermark camera lib (cn.jacky.watermarkcameralib), which no registry serves: only the members this app calls.
package cn.jacky.watermarkcameralib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** Copies a file, creating the target's folders; false when the source is missing or the copy fails. */
    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null || !new File(srcPath).isFile()) return false;
        File dest = new File(destPath);
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
