// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Title, content and cancel/confirm buttons. With a bound layout (constructor id or an overridden
 * getImplLayoutId()) the views are looked up there by the id names tv_title, tv_content,
 * tv_cancel and tv_confirm; otherwise they are built in code.
 */
public class ConfirmPopupView extends CenterPopupView implements View.OnClickListener {
    protected int bindLayoutId;
    protected CharSequence title, content, cancelText = "取消", confirmText = "确定";
    protected OnConfirmListener confirmListener;
    protected OnCancelListener cancelListener;
    public boolean isHideCancel;
    protected TextView tv_title, tv_content, tv_cancel, tv_confirm;

    public ConfirmPopupView(Context context) {
        this(context, 0);
    }

    public ConfirmPopupView(Context context, int bindLayoutId) {
        super(context);
        this.bindLayoutId = bindLayoutId;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId;
    }

    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content) {
        this.title = title;
        this.content = content;
        return this;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    public ConfirmPopupView setConfirmText(CharSequence text) {
        confirmText = text;
        if (tv_confirm != null) tv_confirm.setText(text);
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence text) {
        cancelText = text;
        if (tv_cancel != null) tv_cancel.setText(text);
        return this;
    }

    /** Finds a view of the bound layout by its id name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findByName(View root, String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : (T) root.findViewById(id);
    }

    @Override
    protected View createContent() {
        if (getImplLayoutId() != 0) {
            View v = super.createContent();
            tv_title = findByName(v, "tv_title");
            tv_content = findByName(v, "tv_content");
            tv_cancel = findByName(v, "tv_cancel");
            tv_confirm = findByName(v, "tv_confirm");
            return v;
        }
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(20), dp(18), dp(20), dp(8));
        tv_title = text(box, 18);
        tv_title.setTypeface(Typeface.DEFAULT_BOLD);
        tv_title.setGravity(Gravity.CENTER);
        tv_content = text(box, 15);
        addBody(box);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.END);
        box.addView(row);
        tv_cancel = text(row, 15);
        tv_confirm = text(row, 15);
        tv_cancel.setPadding(dp(16), dp(12), dp(16), dp(12));
        tv_confirm.setPadding(dp(16), dp(12), dp(16), dp(12));
        box.setBackground(roundBg(popupInfo.isDarkTheme ? 0xFF333333 : 0xFFFFFFFF));
        return box;
    }

    /** Room for extra views between the content and the buttons. */
    protected void addBody(LinearLayout box) {
    }

    protected TextView text(LinearLayout parent, float sp) {
        TextView t = new TextView(getContext());
        t.setTextSize(sp);
        t.setPadding(0, dp(6), 0, dp(6));
        parent.addView(t);
        return t;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        show(tv_title, title);
        show(tv_content, content);
        if (tv_cancel != null) {
            tv_cancel.setText(cancelText);
            tv_cancel.setOnClickListener(this);
            if (isHideCancel) tv_cancel.setVisibility(GONE);
        }
        if (tv_confirm != null) {
            tv_confirm.setText(confirmText);
            tv_confirm.setOnClickListener(this);
        }
        if (popupInfo.isDarkTheme) applyDarkTheme();
        else applyLightTheme();
    }

    private void show(TextView v, CharSequence s) {
        if (v == null) return;
        v.setText(s);
        v.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
    }

    protected void applyLightTheme() {
        applyColors(0xFF333333, 0xFF888888);
    }

    protected void applyDarkTheme() {
        applyColors(0xFFEEEEEE, 0xFFAAAAAA);
    }

    protected void applyColors(int text, int cancel) {
        if (tv_title != null) tv_title.setTextColor(text);
        if (tv_content != null) tv_content.setTextColor(text);
        if (tv_cancel != null) tv_cancel.setTextColor(cancel);
        if (tv_confirm != null) tv_confirm.setTextColor(0xFF1E88E5);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_cancel) {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        } else if (v == tv_confirm) {
            onConfirm();
            if (popupInfo.autoDismiss) dismiss();
        }
    }

    protected void onConfirm() {
        if (confirmListener != null) confirmListener.onConfirm();
    }
}
