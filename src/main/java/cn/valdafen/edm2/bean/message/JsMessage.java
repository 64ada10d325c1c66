/*
 * Carries one message parsed from a JSON object, plus two flags, edit mode and checked, that only
 * the setters change. fill copies each known key only when it is present, so an absent key leaves
 * the default: 0 for readed and msgID, null for the strings. The JSON key "id" lands in msgID, and
 * type is never read from JSON, so every message built by fill has type 0.
 */
package cn.valdafen.edm2.bean.message;

import java.io.Serializable;

import net.sf.json.JSONObject;

public class JsMessage implements Serializable {
    /**
     * Both flags start false; fill never reads or sets them.
     */
    private boolean isEdit = false;
    private boolean isChecked = false;
    private int readed;
    private String senduser;
    private int msgID;
    private int type;
    private String title;
    private String sendtime;
    private String content;

    public boolean getIsEdit() { return isEdit; }
    public void setIsEdit(boolean isEdit) { this.isEdit = isEdit; }

    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { this.isChecked = checked; }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public String getSenduser() {
        return senduser;
    }

    public void setSenduser(String senduser) {
        this.senduser = senduser;
    }

    public int getMsgID() {
        return msgID;
    }

    public void setMsgID(int msgID) {
        this.msgID = msgID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Builds a new message on every call. A key that is present but whose value cannot be read as
     * the requested type makes json-lib throw, for example "readed":"x" fails in getInt.
     */
    public static JsMessage fill(JSONObject json) {
        JsMessage msg = new JsMessage();
        if (json.containsKey("readed")) {
            msg.setReaded(json.getInt("readed"));
        }
        if (json.containsKey("senduser")) {
            msg.setSenduser(json.getString("senduser"));
        }

        if (json.containsKey("id")) {
            msg.setMsgID(json.getInt("id"));
        }

        if (json.containsKey("title")) {
            msg.setTitle(json.getString("title"));
        }

        if (json.containsKey("sendtime")) {
            msg.setSendtime(json.getString("sendtime"));
        }

        if (json.containsKey("content")) {
            msg.setContent(json.getString("content"));
        }
        return msg;

    }
}
