/*
 * Decodes the photo, turns it upright according to its EXIF rotation, and draws a timestamp line
 * followed by the caption lines from getLines. The result is then written back over the same file
 * as JPEG. Text size scales with the longer image side, and the lines stack downward from either
 * the top margin or a start point computed from the bottom. Read and save failures are logged
 * rather than thrown; an unreadable image leaves the file untouched.
 */
package cn.valdafen.edm2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.exifinterface.media.ExifInterface;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 照片水印：在图片上写入拍摄时间和 params 给出的文字，按 quality 压缩为 JPEG 覆盖原文件。
 * params 为纯文本（多行用换行分隔，如地址），或 H5 传来的 JSON，其 "watermark" 为字符串或字符串数组。
 */
public class WaterMask {

    public static void AddMultiWatermark(Context context, String params, String imagePath, boolean atTop, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // inMutable lets the canvas draw straight onto the decoded bitmap when no rotation is
        // needed.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            RenbetoLoger.e("WaterMask", "无法读取图片：" + imagePath);
            return;
        }
        try {
            // 按EXIF方向转正，保存后方向信息会丢失
            int degrees = new ExifInterface(imagePath).getRotationDegrees();
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // createBitmap returns a new bitmap that may be immutable, which is why mutability
                // is checked below.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            RenbetoLoger.e("WaterMask", "读取EXIF失败：" + e);
        }
        // A Canvas can only draw on a mutable bitmap.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        List<String> lines = new ArrayList<>();
        lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        lines.addAll(getLines(params));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Example: a 4000×3000 photo gets 100 px text.
        paint.setTextSize(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 40f);
        paint.setShadowLayer(3, 1, 1, Color.BLACK);
        float lineHeight = paint.getFontSpacing();
        float margin = lineHeight / 2;
        // When drawing at the bottom, y is the baseline of the first line. It is placed so that
        // the last line's descent ends one margin above the bottom edge; with 3 lines, the first
        // baseline sits two line heights above the last.
        float y = atTop ? margin - paint.ascent() : bitmap.getHeight() - margin - paint.descent() - lineHeight * (lines.size() - 1);
        Canvas canvas = new Canvas(bitmap);
        for (String line : lines) {
            canvas.drawText(line, margin, y, paint);
            y += lineHeight;
        }

        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            // quality is passed straight through to compress, which expects a value from 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            RenbetoLoger.e("WaterMask", "保存水印图片失败：" + e);
        }
        bitmap.recycle();
    }

    /**
     * Plain text is split on newlines, and blank lines are dropped. Text starting with "{" is
     * parsed as JSON and only its "watermark" value is used; an array there keeps every element,
     * blanks included. If the JSON fails to parse, the raw string is treated as plain text. A
     * missing watermark, or one that is neither a string nor an array, yields no lines.
     */
    private static List<String> getLines(String params) {
        List<String> lines = new ArrayList<>();
        if (params == null || params.trim().isEmpty()) {
            return lines;
        }
        Object text = params;
        if (params.trim().startsWith("{")) {
            try {
                text = JSONObject.fromObject(params).opt("watermark");
            } catch (Exception e) {
                RenbetoLoger.e("WaterMask", "水印参数不是JSON：" + params);
            }
        }
        if (text instanceof JSONArray) {
            for (Object line : (JSONArray) text) {
                lines.add(String.valueOf(line));
            }
        } else if (text instanceof String) {
            for (String line : ((String) text).split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }
}
