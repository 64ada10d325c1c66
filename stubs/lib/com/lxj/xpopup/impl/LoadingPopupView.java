// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

/** A spinner with an optional message. */
public class LoadingPopupView extends CenterPopupView {
    private CharSequence title;

    public LoadingPopupView(Context context) {
        super(context);
    }

    /**
     * Only stores the title for createContent; unlike XPopup, where setTitle also updates a
     * loading popup already showing, a shown one keeps its old text.
     */
    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    protected View createContent() {
        LinearLayout box = new LinearLayout(getContext());
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(dp(20), dp(16), dp(20), dp(16));
        box.setBackground(roundBg(popupInfo.isDarkTheme ? 0xFF333333 : 0xFFFFFFFF));
        box.addView(new ProgressBar(getContext()), dp(36), dp(36));
        if (!TextUtils.isEmpty(title)) {
            TextView t = new TextView(getContext());
            t.setText(title);
            t.setTextSize(15);
            t.setTextColor(popupInfo.isDarkTheme ? 0xFFEEEEEE : 0xFF333333);
            t.setPadding(dp(12), 0, 0, 0);
            box.addView(t);
        }
        return box;
    }

    @Override
    protected LayoutParams contentParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
}
