/*
 * Builds a slide-out filter for patrol details, with a serial text field and a single-select row
 * of six state labels. On confirm it passes the text and the index of the chosen label to the
 * listener, or -1 when no label is chosen. setHintText and clearData use fields assigned in
 * getSlideMainView, so that method must run first.
 */
package cn.valdafen.edm2.off_line.UI.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.listener.PatrolDetailSlideViewResultListener;
import cn.valdafen.edm2.view.XCSlideView;

import com.donkingliang.labels.LabelsView;

import java.util.ArrayList;
import java.util.List;

public class OfflinePatroDetaillSlideView {

    private EditText edit_sn;
    private LabelsView labels_state;

    /**
     * Throws if called before getSlideMainView has assigned edit_sn.
     */
    public void setHintText(String text) {
        edit_sn.setHint(text);
    }

    public View getSlideMainView(final Context context, final XCSlideView slideView, final PatrolDetailSlideViewResultListener listener) {
        View menuview;

        menuview = LayoutInflater.from(context).inflate(R.layout.slide_offline_patrol_detail, null);
        Button btn_thruSearch = (Button) menuview.findViewById(R.id.btn_confirm);
        Button btn_resetSearch = (Button) menuview.findViewById(R.id.btn_reset);
        Button btn_backSearch = (Button) menuview.findViewById(R.id.btn_back);
        edit_sn = (EditText) menuview.findViewById(R.id.edit_sn);
        labels_state = (LabelsView) menuview.findViewById(R.id.labels_state);
        // Single selection means at most one index comes back from getSelectLabels.
        labels_state.setSelectType(LabelsView.SelectType.SINGLE);
        // The order added here fixes the codes sent on confirm: "all" is 0 and "patroling" is 5.
        // Choosing the fourth label sends 3.
        ArrayList<String> list = new ArrayList<>();
        list.add(context.getString(R.string.all));
        list.add(context.getString(R.string.checked));
        list.add(context.getString(R.string.not_checked));
        list.add(context.getString(R.string.abnormal));
        list.add(context.getString(R.string.skip));
        list.add(context.getString(R.string.patroling));
        labels_state.setLabels(list, new LabelsView.LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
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
                if (slideView != null && slideView.isShow()) {

                    // Stays -1 when no label is selected.
                    Integer errorcode = -1;
                    List<Integer> selectLabelDatas = labels_state.getSelectLabels();

                    if (selectLabelDatas.size() > 0) {
                        // getSelectLabels returns label positions, so this is the index into the
                        // list built above.
                        errorcode = selectLabelDatas.get(0);

                    }
                    listener.setConfirmResult(edit_sn.getText().toString(), errorcode);
                    slideView.dismiss();
                }
            }
        });
        return menuview;
    }

    public void clearData() {
        // A NullPointerException from calling this before getSlideMainView is caught and only
        // printed.
        try {
            edit_sn.setText("");
            labels_state.clearAllSelect();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }
}
