/*
 * Manages translated UI strings stored as flat JSON files under the app's files/lang directory.
 * init creates that directory and copies the bundled zh_CN file from assets when its recorded
 * version differs. downloadLanguageFile fetches a file in the background and saves it there.
 * loadLanguageFile parses one file into the static currentStrings map that getString reads. A file
 * must be loaded before lookups, or getString falls back to the key or the given default.
 */
package cn.valdafen.edm2.utils.language;

import android.content.Context;
import android.os.AsyncTask;

import cn.valdafen.edm2.utils.SharedPreUtil;
import cn.valdafen.edm2.utils.log.RenbetoLoger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLanguageHelper {
    private static final String TAG = "MultiLanguageHelper";
    private static final String LANG_DIR = "lang"; // 语言文件存放目录
    private static final String FILE_SUFFIX = ".json"; // 文件后缀
    /**
     * Replaced wholesale by parseJson; it stays empty until a file loads successfully.
     */
    private static Map<String, String> currentStrings = new HashMap<>();
    /**
     * Version recorded for the bundled asset; raising it makes init copy the asset again over an
     * existing file.
     */
    private static final String lang_version = "3.0.0";//语言版本

    // 下载回调接口
    public interface Callback {
        void onComplete(boolean success);
    }

    // 下载语言文件
    public static void downloadLanguageFile(Context context, String langCode, final Callback callback) {
        String url = "https://downloadMobileI18nFile/language/" + langCode + FILE_SUFFIX;
        // Runs the download off the main thread, and the callback receives the result on the main
        // thread in onPostExecute. Downloading does not load the file, so loadLanguageFile must be
        // called afterwards.
        new DownloadTask(context, langCode, callback).execute(url);
    }

    /**
     * Returns true when there is nothing to delete. For a directory, children are deleted first
     * because File.delete fails on a non-empty directory, and only the result for the top
     * directory is returned.
     */
    public static boolean deleteDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return true; // 目录不存在，视为删除成功
        }

        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDirectory(file); // 递归删除子目录和文件
                }
            }
        }

        return directory.delete(); // 删除当前目录
    }

    public static void copyLanguageAssetFile(Context context, String langCode,String langversion,File targetDir) {
        // 目标文件路径
        File targetFile = new File(targetDir, langCode + FILE_SUFFIX);

        String currentversion = SharedPreUtil.getLanguageVersion(context,langCode);
        // 文件已存在且版本一致时跳过
        if (targetFile.exists() && langversion.equals(currentversion)) {
            return;
        }


        String srcPath = "lang/" + langCode + FILE_SUFFIX;
        RenbetoLoger.d(TAG, "开始从 assets 复制语言: " + langCode);

        try (
                InputStream is = context.getAssets().open(srcPath);
                FileOutputStream fos = new FileOutputStream(targetFile)
        ) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            RenbetoLoger.d(TAG, "语言复制完成: " + langCode);
            //更新版本号
            SharedPreUtil.setLanguageVersion(context,langCode,langversion);
        } catch (IOException e) {
            RenbetoLoger.e(TAG, "从 assets 复制语言 失败: " + e.getMessage());
        }
    }
    public static void init(Context context) {
        // 创建语言目录（如果不存在）
        File langDir = new File(context.getFilesDir(), LANG_DIR);
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        copyLanguageAssetFile(context,"zh_CN",lang_version,langDir);
    }

    // 加载语言文件
    public static Boolean loadLanguageFile(Context context, String langCode) {
        File langDir = new File(context.getFilesDir(), LANG_DIR);
        File file = new File(langDir, langCode + FILE_SUFFIX);

        // Returns false both for a missing file and for unreadable or malformed JSON.
        if (!file.exists()) {
            return false;
        }

        try {
            String jsonContent = readFile(file);
            parseJson(jsonContent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 读取文件内容
    private static String readFile(File file) throws IOException {
        StringBuilder content = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        while ((line = reader.readLine()) != null) {
            // Line breaks are dropped while joining lines; JSON treats newlines between tokens as
            // whitespace, and string values cannot hold raw newlines.
            content.append(line);
        }
        reader.close();
        return content.toString();
    }

    // 解析JSON并填充全局变量
    private static Map<String, String> parseJson(String json) {
        Map<String, String> parsed = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString converts non-string values to text, so numbers or booleans in the file
                // become their text form.
                String value = jsonObject.getString(key);
                parsed.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
        // The new map is built in full before the shared one is cleared, so a parse failure leaves
        // the previous strings in place.
        currentStrings.clear();
        currentStrings.putAll(parsed);
        return currentStrings;
    }

    // 获取字符串（如果没有则返回key）
    public static String getString(String key) {
        if (currentStrings.containsKey(key)) {
            return currentStrings.get(key);
        }

        return key;
    }

    // 获取字符串（带默认值）
    public static String getString(String key, String defaultValue) {
        if (currentStrings.containsKey(key)) {
            return currentStrings.get(key);
        }
        return defaultValue;
    }

    // 下载任务（AsyncTask）
    private static class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private final Context context;
        private final String langCode;
        private final Callback callback;

        public DownloadTask(Context context, String langCode, Callback callback) {
            this.context = context;
            this.langCode = langCode;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // Any status other than 200 returns false without creating a file.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();

                    // 创建语言目录（如果不存在）
                    File langDir = new File(context.getFilesDir(), LANG_DIR);
                    if (!langDir.exists()) {
                        langDir.mkdirs();
                    }

                    // 保存文件
                    File file = new File(langDir, langCode + FILE_SUFFIX);
                    // Writing to a .tmp file and then renaming it means a failed download never
                    // replaces an existing language file; the rename result becomes the task
                    // result.
                    File tmpFile = new File(langDir, langCode + FILE_SUFFIX + ".tmp");
                    FileOutputStream outputStream = new FileOutputStream(tmpFile);

                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    outputStream.close();
                    inputStream.close();

                    return tmpFile.renameTo(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (callback != null) {
                callback.onComplete(success);
            }
        }
    }
}
