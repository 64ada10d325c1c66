/*
 * Turns a response object into a list of tasks and a search URL. fill reads the "data" object and,
 * when it has a "list" array, builds one JsProjct per element in array order. It then reads the
 * "data2" object and takes its "searchPage" as searchURL when that key is present. fill never sets
 * detailURL, so it stays null unless setDetailURL is called.
 */
package cn.valdafen.edm2.bean.projectInformation;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsProjctData {
    private List<JsProjct> project_list = new ArrayList<>();
    private String detailURL = null;
    private String searchURL = null;

    public List<JsProjct> getProject_list() {
        return project_list;
    }

    public void setProject_list(List<JsProjct> project_list) {
        this.project_list = project_list;
    }

    public static JsProjctData fill(JSONObject json) {
        // The response must carry "data" as an object; the list is taken from inside it, not from
        // the top level.
        JSONObject data = JSONObject.fromObject(json.getJSONObject("data"));
        JsProjctData jsProjctData = new JsProjctData();
        if (data.containsKey("list")) {
            JSONArray jsonArray = data.getJSONArray("list");
            jsProjctData.getProject_list().clear();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsProjct jsProjct = JsProjct.fill(jsonArray.getJSONObject(i));
                jsProjctData.getProject_list().add(jsProjct);
            }
        }
        // searchURL stays null when data2 has no "searchPage".
        JSONObject data2 = JSONObject.fromObject(json.getJSONObject("data2"));
        if (data2 != null) {
            if (data2.containsKey("searchPage")) {
                jsProjctData.setSearchURL(data2.getString("searchPage"));
            }
        }

        return jsProjctData;
    }

    public String getDetailURL() {
        return detailURL;
    }

    public void setDetailURL(String detailURL) {
        this.detailURL = detailURL;
    }

    public String getSearchURL() {
        return searchURL;
    }

    public void setSearchURL(String searchURL) {
        this.searchURL = searchURL;
    }
}
