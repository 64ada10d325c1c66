/*
 * Serializable parameter object passed through an Intent. The title and URL start as empty
 * strings, so a getter returns null only if null was stored through a setter.
 */
package cn.valdafen.edm2.bean;

import java.io.Serializable;

/**
 * DetailsActivity 的参数（Intent 附加项 "detail"）：标题、网页地址、是否显示扫码按钮。
 */
public class DetailEntity implements Serializable {
    private String detailTitle = "";
    private String detailUrl = "";
    /**
     * Defaults to false unless setShowSacnBtn is called.
     */
    private boolean showSacnBtn;

    public String getDetailTitle() {
        return detailTitle;
    }

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setShowSacnBtn(boolean showSacnBtn) {
        this.showSacnBtn = showSacnBtn;
    }
}
