/*
 * File helpers for the speech model directory under the app's files directory. They check for a
 * directory named after the model, extract a downloaded zip archive, and copy the model
 * recursively from the app's assets. Extraction rolls back a target directory it created itself
 * when any entry fails. The asset copy is skipped entirely when the model directory already
 * exists.
 */
package cn.valdafen.edm2.speechtotext;

import android.content.Context;
import android.content.res.AssetManager;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ModelUtils {

    private static final String TAG = "ModelUtils";

    /**
     * Only the path's presence is checked, not its contents or type, so a partly written directory
     * counts as present.
     */
    public static Boolean isModelExist(Context context, String modelName) throws IOException {

        File modelDir = new File(context.getFilesDir(), modelName);

        if (modelDir.exists()){
            return true;
        }else{
            return false;
        }

    }

    public static void unzipWithZipFile(File zipFile, File targetDirectory) throws IOException {
        // Recorded before mkdirs so the rollback deletes only a directory this call created. A
        // directory that already existed, such as the files directory, is never removed, though
        // entries already written into it remain.
        boolean createdDirectory = !targetDirectory.exists();
        try {
            if (!targetDirectory.exists()) {
                if (!targetDirectory.mkdirs()) {
                    throw new IOException("Failed to create target directory: " + targetDirectory);
                }
            }
            try (ZipFile zip = new ZipFile(zipFile)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                byte[] buffer = new byte[1024];
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File file = new File(targetDirectory, entry.getName());
                    // Canonical paths resolve ".." and links, so an entry such as "../x" resolves
                    // outside and aborts the whole extraction. The appended separator keeps a
                    // sibling with the same prefix, such as "target2" next to "target", from
                    // passing.
                    if (!file.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
                        throw new SecurityException("ZIP entry outside of target directory: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        if (!file.isDirectory() && !file.mkdirs()) {
                            throw new IOException("Failed to create directory: " + file);
                        }
                    } else {
                        File parent = file.getParentFile();
                        // Parents are created here because an archive may list files without
                        // separate directory entries.
                        if (!parent.isDirectory() && !parent.mkdirs()) {
                            throw new IOException("Failed to create directory: " + parent);
                        }
                        try (InputStream in = zip.getInputStream(entry);
                             FileOutputStream out = new FileOutputStream(file)) {
                            int len;
                            // Copies in 1 KB chunks, reusing one buffer for every entry.
                            while ((len = in.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            if (createdDirectory) {
                deleteDirectory(targetDirectory);
            }
            throw t;
        }
    }

    /**
     * Depth-first: children are removed before their directory because File.delete only removes
     * empty directories; failed deletions are ignored.
     */
    private static void deleteDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    public static void copyAssetsModel(Context context, String modelName) throws IOException {
        File targetDir = new File(context.getFilesDir(), modelName);
        if (targetDir.exists()) {
            RenbetoLoger.d(TAG, "模型已存在，跳过复制: " + targetDir.getAbsolutePath());
            return;
        }
        RenbetoLoger.d(TAG, "开始从 assets 复制模型: " + modelName);
        copyAssetRecursive(context, modelName, targetDir);
        RenbetoLoger.d(TAG, "✅ 模型复制完成: " + targetDir.getAbsolutePath());
    }

    /**
     * AssetManager.list returns an empty array for a plain file, so a path with no children is
     * copied as a file, and if listing throws, copying as a file is tried too. For example, asset
     * "m" with child "a" creates the target directory and recurses on "m/a" into target/a.
     */
    public static void copyAssetRecursive(Context context, String assetPath, File targetFile) throws IOException {
        AssetManager assetManager = context.getAssets();
        try {
            String[] children = assetManager.list(assetPath);
            if (children.length > 0) {
                if (!targetFile.exists()) {
                    targetFile.mkdirs();
                }
                for (String child : children) {
                    String childAssetPath = assetPath + "/" + child;
                    File childTarget = new File(targetFile, child);
                    copyAssetRecursive(context, childAssetPath, childTarget);
                }
            } else {
                copyFileFromAssets(context, assetPath, targetFile);
            }
        } catch (IOException e) {
            copyFileFromAssets(context, assetPath, targetFile);
        }
    }

    private static void copyFileFromAssets(Context context, String assetPath, File targetFile) throws IOException {
        File parentDir = targetFile.getParentFile();
        // Creates missing parents so a leaf file can be copied even when no directory step created
        // them.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        try (
                InputStream in = context.getAssets().open(assetPath);
                FileOutputStream out = new FileOutputStream(targetFile)
        ) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            RenbetoLoger.d(TAG, "Copied file: " + assetPath + " -> " + targetFile.getAbsolutePath());
        }
    }
}
