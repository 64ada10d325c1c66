/*
 * Shows a centred XPopup dialog for picking an offline task type. onCreate looks up the close
 * button and the option rows, then wires their clicks. Each option passes its type label to the
 * OfflineSelectInterface callback and then dismisses, while the close button only dismisses.
 */
package cn.valdafen.edm2.off_line.UI;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.off_line.callBack.OfflineSelectInterface;

import com.lxj.xpopup.core.CenterPopupView;

public class OfflineSelectPopup extends CenterPopupView {

    private OfflineSelectInterface mSelectInterface;
    private ImageView iv_close;
    private LinearLayout ll_patrol,ll_spot_check,ll_maintain,ll_inventory;

    public OfflineSelectPopup(Context context, OfflineSelectInterface mOfflineSelectInterface) {
        super(context);
        this.mSelectInterface = mOfflineSelectInterface;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        iv_close = findViewById(R.id.iv_close);
        ll_patrol = findViewById(R.id.ll_patrol);
        ll_spot_check = findViewById(R.id.ll_spot_check);
        ll_maintain = findViewById(R.id.ll_maintain);
        // initClicks dereferences every looked-up field, so it must run after these lookups.
        initClicks();
    }

    private void initClicks() {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ll_patrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives a fixed text label rather than an id, so receivers have to
                // compare against these exact strings.
                mSelectInterface.selectedType("巡检");
                dismiss();
            }
        });
        //点检功能
        ll_spot_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectInterface.selectedType("点检");
                dismiss();
            }
        });

        ll_maintain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectInterface.selectedType("保养");
                dismiss();
            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_offline_select;
    }
}
