/*
 * Holds one page of messages with its paging counts, built from a JSON object by fill. fill copies
 * each count only when its key is present and leaves 0 otherwise. It then turns each element of
 * the "list" array into a JsMessage through JsMessage.fill, keeping array order. Without a "list"
 * key the page keeps its empty list.
 */
package cn.valdafen.edm2.bean.message;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsMessageList {
    private int totalRow;//消息总条数
    private int pageNumber;//当前页数
    private int totalPage;//总页数
    private int pageSize;//每页条数
    /**
     * Starts as an empty list, so getList returns null only after setList(null). getList hands out
     * this list itself, so a caller that adds to it changes this page.
     */
    private List<JsMessage> list = new ArrayList<JsMessage>();

    public int getTotalRow() {
        return totalRow;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<JsMessage> getList() {
        return list;
    }

    public void setList(List<JsMessage> list) {
        this.list = list;
    }

    public static JsMessageList fill(JSONObject json) {
        JsMessageList messageList = new JsMessageList();
        if (json.containsKey("totalRow")) {
            messageList.setTotalRow(json.getInt("totalRow"));
        }
        if (json.containsKey("pageNumber")) {
            messageList.setPageNumber(json.getInt("pageNumber"));
        }
        if (json.containsKey("totalPage")) {
            messageList.setTotalPage(json.getInt("totalPage"));
        }
        if (json.containsKey("pageSize")) {
            messageList.setPageSize(json.getInt("pageSize"));
        }
        if (json.containsKey("list")) {
            JSONArray jsArray = json.getJSONArray("list");
            // A freshly built page already has an empty list; clearing it means the result holds
            // only this array's elements.
            messageList.getList().clear();
            // Each element must be a JSON object, because getJSONObject is used to read it.
            for (int i = 0; i < jsArray.size(); i++) {
                JsMessage message = JsMessage.fill(jsArray.getJSONObject(i));
                messageList.getList().add(message);
            }
        }
        return messageList;
    }
}
