/*
 * Callback that returns the download state recorded for an id.
 */
package cn.valdafen.edm2.off_line.callBack;

public interface DataResources {
    /**
     * 获取下载状态
     */
    Integer getDownloadState(int id);
}
