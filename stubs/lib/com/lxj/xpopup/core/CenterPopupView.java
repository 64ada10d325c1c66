// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** A popup whose body is centred, 80% of the screen wide. */
public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected View createContent() {
        View v = super.createContent();
        if (v.getBackground() == null) v.setBackground(roundBg(popupInfo.isDarkTheme ? 0xFF333333 : 0xFFFFFFFF));
        return v;
    }

    @Override
    protected LayoutParams contentParams() {
        return new LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.8f), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }
}
