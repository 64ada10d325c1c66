/*
 * Download state codes: 0 when not yet downloaded, 1 when downloaded.
 */
package cn.valdafen.edm2.off_line.constants;

/**
 * 下载状态
 */
public class DownloadState {

    public final static int DOWNLOAD_NO = 0; //未下载

    public final static int DOWNLOAD_YES = 1; //已下载
}
