/*
 * One row of the notice list, serializable so it can be passed in an Intent. It has no setters, so
 * fill is the only code that populates it. A directly constructed instance has id 0 and null
 * strings.
 */
package cn.valdafen.edm2.bean.notice;

import cn.valdafen.edm2.utils.JsonAnalysisUtil;

import java.io.Serializable;

import net.sf.json.JSONObject;

/**
 * 系统公告列表的一行：id、title、content、time。
 */
public class JsNoticeInfo implements Serializable {
    private int id;
    private String title;
    private String content;
    private String time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    /** 没有 id 的行无法打开详情，返回 null。 */
    public static JsNoticeInfo fill(JSONObject json) {
        // A row must contain an "id" key. Null input, a JSON-null object or a missing id all
        // return null, so callers must skip null results.
        if (json == null || json.isNullObject() || !json.containsKey("id")) {
            return null;
        }
        JsNoticeInfo info = new JsNoticeInfo();
        info.id = JsonAnalysisUtil.getInt(json, "id");
        info.title = JsonAnalysisUtil.getString(json, "title");
        info.content = JsonAnalysisUtil.getString(json, "content");
        info.time = JsonAnalysisUtil.getString(json, "time");
        return info;
    }
}
