/*
 * Centre popup from the XPopup library showing an update prompt with a title, content, a "don't
 * remind" checkbox and cancel and confirm buttons. asConfirm must be called before the popup is
 * created, because onCreate reads its fields to fill the layout. Each button dismisses the popup
 * before invoking its callback.
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.valdafen.edm2.R;
import cn.valdafen.edm2.listener.OnNotipListener;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * 版本更新确认框：勾选“不再提示”后点取消，回调 OnNotipListener
 */
public class CheckUpdateConfirmPopupView extends CenterPopupView {
    private String title, content, cancelText, confirmText, noTipText;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    private OnNotipListener notipListener;
    /**
     * When true, both the cancel button and the checkbox are hidden, leaving confirm as the only
     * choice.
     */
    private boolean hideCancel;

    public CheckUpdateConfirmPopupView(Context context) {
        super(context);
    }

    /**
     * Only stores values; calling it after onCreate changes nothing on screen.
     */
    public CheckUpdateConfirmPopupView asConfirm(String title, String content, String cancelText, String confirmText, String noTipText,
                                                 OnConfirmListener confirmListener, OnCancelListener cancelListener,
                                                 OnNotipListener notipListener, boolean hideCancel) {
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.noTipText = noTipText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.notipListener = notipListener;
        this.hideCancel = hideCancel;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.check_update_popup_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        // Final so the click handler can read the checked state at the moment of the click.
        final CheckBox cbNoTip = findViewById(R.id.cb_no_tip);
        cbNoTip.setText(noTipText);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        TextView tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel.setText(cancelText);
        tvConfirm.setText(confirmText);
        tvCancel.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        cbNoTip.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Checked with a notip listener calls onNotip instead of onCancel. Checked without
                // a notip listener falls through to onCancel. With neither listener, the click
                // only dismisses.
                if (cbNoTip.isChecked() && notipListener != null) {
                    notipListener.onNotip();
                } else if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm ignores the checkbox state.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }
}
