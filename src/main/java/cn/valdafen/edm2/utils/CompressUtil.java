/*
 * Compresses an image file at quality 90 with the Compressor library, and measures a file or a
 * whole directory tree in bytes. getFileOrFilesSize picks the recursive directory walk or the
 * single-file reader, then converts the byte total into the requested unit rounded to two
 * decimals. Failures in both tasks are caught and printed, giving null or a size of zero.
 */
package cn.valdafen.edm2.utils;

import android.content.Context;

import cn.valdafen.edm2.utils.log.RenbetoLoger;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CompressUtil {
    public static File CompressBitmap(Context context, File outputFile) {
        // A null context returns null at once, the same result as a failed compression.
        if (context == null)return null;
        try {
            // compressToFile returns the compressed file from the library; any exception it throws
            // is printed below and the method then returns null.
            return new Compressor(context).setQuality(90).compressToFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    /** * 文件大小单位为B */
    public static final int SIZETYPE_B = 1;
   /** * 文件大小单位为KB */
    public static final int SIZETYPE_KB = 2;
    /** *文件大小单位为MB */
   public static final int SIZETYPE_MB = 3;
    /** * 文件大小单位为GB */
    public static final int SIZETYPE_GB = 4;
    /** * 获取文件或目录大小
     * @param filePath 文件或目录路径 * @param sizeType 大小单位 * @return */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            if (file.isDirectory()) {
                blockSize = getFileSizes(file);
            } else {
            blockSize = getFileSize(file);
            }
        } catch (Exception e) {
        // If measuring throws, blockSize is still 0, so the caller gets 0 in whatever unit it
        // asked for.
        e.printStackTrace();
         RenbetoLoger.e("获取文件大小", "获取失败!");
        }
        // For example, 1536 bytes with SIZETYPE_KB becomes 1536 / 1024 = 1.5.
        return FormetFileSize(blockSize, sizeType);
    }

 /** * 获取指定文件大小，文件不存在时创建空文件 * @param file * @return
  *  * @throws Exception */
    private static long getFileSize(File file)throws Exception {
        long size = 0;
        // A missing path is not an error here: an empty file is created at that path and the size
        // stays 0.
        if (file.exists()) {
             FileInputStream fis = null;
             fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
             } else {
        file.createNewFile();
            RenbetoLoger.e("获取文件大小", "文件不存在!");
                }
        return size;
         }

/**
 *  * 获取指定文件夹大小 * @param f * @return
 *  * @throws Exception */
    private static long getFileSizes(File f)throws Exception {
    long size = 0;
    File flist[] = f.listFiles();
    // If listFiles returns null, reading its length throws, and getFileOrFilesSize then reports 0.
    for (int i = 0; i < flist.length; i++) {
        if (flist[i].isDirectory()) {
            size = size + getFileSizes(flist[i]);
             } else {
            size = size + getFileSize(flist[i]);
             }
         }
    return size;
     }

/**
 * 转换文件大小 * @param fileS * @return
 */
    private static String FormetFileSize(long fileS) {
    DecimalFormat df = new DecimalFormat("#.00");
    String fileSizeString = "";
    // Zero is handled first because the pattern "#.00" has no required integer digit and would
    // print ".00".
    if (fileS == 0) {
        return "0B";
     }
    if (fileS < 1024) {
        fileSizeString = df.format((double) fileS) + "B";
     } else if (fileS < 1048576) {
        fileSizeString = df.format((double) fileS / 1024) + "KB";
    } else if (fileS < 1073741824) {
        fileSizeString = df.format((double) fileS / 1048576) + "MB";
     } else {
        fileSizeString = df.format((double) fileS / 1073741824) + "GB";
     }
    return fileSizeString;
     }

/**
 * 转换文件大小
 * * @param fileS * @param sizeType * @return
 */
    private static double FormetFileSize(long fileS, int sizeType) {
    // US symbols force '.' as the decimal separator, so Double.valueOf can parse the rounded text
    // back under any default locale.
    DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
    double fileSizeLong = 0;
    switch (sizeType) {
        case SIZETYPE_B:
            fileSizeLong = Double.valueOf(df.format((double) fileS));
            break;
        case SIZETYPE_KB:
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
            break;
        case SIZETYPE_MB:
            // Small values round away: 1536 bytes in MB is about 0.0015, which formats as ".00"
            // and parses back as 0.0.
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
            break;
        case SIZETYPE_GB:
            fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
            break;
        // An unknown sizeType leaves the result at 0.
        default:
            break;
         }
    return fileSizeLong;
   }

}
