/*
 * Builds a slide-out search panel for patrol tasks with a serial field, a second text field, a
 * start/end date range and an optional list of dynamic options. getSlideMainView inflates the
 * layout and wires the buttons. refreshSlideMainView applies the configuration from
 * setDynamicTexts and setOptions and must run after both. Option picks come in through
 * selectedOption: optionsResult holds the values handed over on confirm, and optionsSel holds the
 * indices reapplied on refresh. Confirm passes the date strings through without comparing them.
 */
package cn.valdafen.edm2.off_line.UI.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jacky.watermarkcameralib.util.StringUtils;
import cn.valdafen.edm2.R;
import cn.valdafen.edm2.listener.SlideViewResultListener;
import cn.valdafen.edm2.off_line.UI.adapter.PatrolDynamicOptionAdapter;
import cn.valdafen.edm2.off_line.callBack.DynamicSelectInterface;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolDynamicText;
import cn.valdafen.edm2.off_line.entity.patrolTask.PatrolOptions;
import cn.valdafen.edm2.view.XCSlideView;
import cn.valdafen.edm2.view.dateDialog.DateDialog;

import java.util.HashMap;
import java.util.List;

public class OfflinePatrolSlideView implements DynamicSelectInterface {


    View menuView;
    private EditText edit_sn;
    private EditText edit_sono;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private RecyclerView dynamicRecyclerView;
    PatrolDynamicOptionAdapter dynamicOptionAdapter;

    /**
     * Option name to chosen value, given to the listener as-is on confirm.
     */
    private HashMap<String, String> optionsResult = new HashMap<>();
    /**
     * Option name to selected index, used to restore picks when the list is rebuilt; -1 means
     * none.
     */
    private HashMap<String, Integer> optionsSel = new HashMap<>();

    private List<PatrolOptions> options;
    private List<PatrolDynamicText> dynamicTexts;

    public void setDynamicTexts(List<PatrolDynamicText> list) {
        dynamicTexts = list;

    }

    public void setOptions(List<PatrolOptions> list) {
        options = list;

    }


    /**
     * Only the first dynamic text counts, and only when its search flag is 1: type 0 edits the
     * serial hint, and type 1 shows the option list.
     */
    private void putDynamicData(Context context, View mainview) {
        if (dynamicTexts == null || dynamicTexts.size() <= 0) {
            return;

        }
        PatrolDynamicText patrolDynamicText = dynamicTexts.get(0);

        if (patrolDynamicText.getSearch() != 1) {
            return;
        }
        int type = patrolDynamicText.getType();
        if (type == 0) {
            if (StringUtils.isEmpty(patrolDynamicText.getLeft_text())) {

            } else {
                // Example: hint "SN" and left text "Code" give "SN/Code"; refreshing again appends
                // to that result.
                String str = (String) edit_sn.getHint() + "/";
                str += patrolDynamicText.getLeft_text();
                edit_sn.setHint(str);
            }


        } else if (type == 1) {


            // Every refresh creates and binds a new adapter, with this object as its selection
            // callback.
            dynamicRecyclerView = mainview.findViewById(R.id.rv_search_option_dynamic);
            dynamicOptionAdapter = new PatrolDynamicOptionAdapter(R.layout.search_option_dynamic);
            dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            dynamicOptionAdapter.bindToRecyclerView(dynamicRecyclerView);
            dynamicRecyclerView.setVisibility(View.VISIBLE);
            dynamicOptionAdapter.setOptionSelListener(this);
            // On this path options must be non-null, or size() throws.
            if (this.options.size() > 0) {
                for (PatrolOptions o : this.options) {
                    // Reapplies each stored index by option name; missing names and -1 leave the
                    // option unchanged.
                    if (optionsSel.get(o.getName()) != null) {
                        int sel = optionsSel.get(o.getName());
                        if (sel != -1) {
                            o.setSel(sel);
                        }
                    }
                }
            }

            dynamicOptionAdapter.setNewData(this.options);
            dynamicOptionAdapter.notifyDataSetChanged();
        }

    }


    public View getSlideMainView(final Context context, final XCSlideView slideView, final SlideViewResultListener listener) {

        // Inflated without a parent view.
        menuView = LayoutInflater.from(context).inflate(R.layout.slide_offline_patrol, null);
        Button btn_thruSearch = (Button) menuView.findViewById(R.id.btn_confirm);
        Button btn_resetSearch = (Button) menuView.findViewById(R.id.btn_reset);
        Button btn_backSearch = (Button) menuView.findViewById(R.id.btn_back);
        edit_sn = (EditText) menuView.findViewById(R.id.edit_sn);
        edit_sono = (EditText) menuView.findViewById(R.id.edit_sono);
        tv_start_time = (TextView) menuView.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) menuView.findViewById(R.id.tv_end_time);

        //绑定时间
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialog.showDateDialog(context, tv_start_time.getText().toString(), tv_start_time);
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialog.showDateDialog(context, tv_end_time.getText().toString(), tv_end_time);
            }
        });
        btn_resetSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearData();
            }
        });
        btn_backSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideView.dismiss();
            }
        });
        btn_thruSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless the slide view is showing.
                if (slideView != null && slideView.isShow()) {
                    // Sends the serial text, the option map and both dates as typed; the second
                    // text field is not included.
                    listener.setConfirmResult(edit_sn.getText().toString(), optionsResult, tv_start_time.getText().toString(), tv_end_time.getText().toString());
                    slideView.dismiss();
                }
            }
        });

        // Each newly built panel starts with an empty value map, while optionsSel is left for
        // refresh to restore from.
        optionsResult.clear();
        return menuView;
    }

    /*
    刷新滑动菜单布局
     */
    public void refreshSlideMainView(Context context) {
        putDynamicData(context, menuView);
    }

    /**
     * 重置搜索条件
     */
    public void clearData() {
        // If any field is still null because setup has not run, or options were never set, the
        // exception is caught and printed. The remaining steps are skipped.
        try {
            edit_sn.setText("");
            edit_sono.setText("");
            tv_start_time.setText("");
            tv_end_time.setText("");
            optionsResult.clear();
            optionsSel.clear();
            // Resets each option to -1 and reloads the adapter so no choice stays highlighted.
            if (this.options.size() > 0) {
                for (PatrolOptions o : this.options) {
                    o.setSel(-1);
                }
                dynamicOptionAdapter.setNewData(this.options);
                dynamicOptionAdapter.notifyDataSetChanged();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void selectedOption(String name, String value, int sel, boolean isEdit) {
        if (isEdit) {
            optionsResult.put(name, value);
            optionsSel.put(name, sel);
        } else {
            optionsResult.remove(name);
            optionsSel.remove(name);
        }

    }
}
