/*
 * Mutable holder for one cell of an image picker grid, set and read only through its getters and
 * setters.
 */
package cn.valdafen.edm2.off_line.entity;

/**
 * 图片选择格中的一项：type=1 为本地图片 path，否则显示资源图 resid；
 * isdownload 为 true 表示来自已下载的任务附件（不可删除、不再上传）。
 */
public class ImageSelectItem {
    private int type;
    private String path;
    private int resid;
    /**
     * Defaults to false, so a cell counts as a new local pick until setIsdownload(true) is called.
     */
    private boolean isdownload;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResid() {
        return resid;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }

    public boolean getIsdownload() {
        return isdownload;
    }

    public void setIsdownload(boolean isdownload) {
        this.isdownload = isdownload;
    }
}
