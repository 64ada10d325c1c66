// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {

    public static class Builder {
        private final PopupInfo popupInfo = new PopupInfo();
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(Boolean b) {
            popupInfo.dismissOnTouchOutside = b;
            return this;
        }

        public Builder dismissOnBackPressed(Boolean b) {
            popupInfo.dismissOnBackPressed = b;
            return this;
        }

        public Builder autoDismiss(Boolean b) {
            popupInfo.autoDismiss = b;
            return this;
        }

        public Builder hasShadowBg(Boolean b) {
            popupInfo.hasShadowBg = b;
            return this;
        }

        public Builder isDestroyOnDismiss(boolean b) {
            popupInfo.isDestroyOnDismiss = b;
            return this;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            popupInfo.popupAnimation = animation;
            return this;
        }

        public Builder atView(View view) {
            popupInfo.atView = view;
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            popupInfo.xPopupCallback = callback;
            return this;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText, CharSequence confirmBtnText,
                                          OnConfirmListener confirmListener, OnCancelListener cancelListener, boolean isHideCancel) {
            ConfirmPopupView v = new ConfirmPopupView(context);
            v.setTitleContent(title, content).setListener(confirmListener, cancelListener);
            if (cancelBtnText != null) v.setCancelText(cancelBtnText);
            if (confirmBtnText != null) v.setConfirmText(confirmBtnText);
            v.isHideCancel = isHideCancel;
            v.popupInfo = popupInfo;
            return v;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        public InputConfirmPopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence hint, OnInputConfirmListener listener) {
            InputConfirmPopupView v = new InputConfirmPopupView(context, 0);
            v.setTitleContent(title, content);
            v.setInput(hint, listener);
            v.popupInfo = popupInfo;
            return v;
        }

        public BasePopupView asCenterList(CharSequence title, String[] data, int[] iconIds, OnSelectListener listener) {
            return asCustom(new ListPopup(context, Gravity.CENTER, title, data, iconIds, listener));
        }

        public BasePopupView asCenterList(CharSequence title, String[] data, OnSelectListener listener) {
            return asCenterList(title, data, null, listener);
        }

        public BasePopupView asBottomList(CharSequence title, String[] data, int[] iconIds, OnSelectListener listener) {
            return asCustom(new ListPopup(context, Gravity.BOTTOM, title, data, iconIds, listener));
        }

        public BasePopupView asBottomList(CharSequence title, String[] data, OnSelectListener listener) {
            return asBottomList(title, data, null, listener);
        }

        public BasePopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return asCustom(new ListPopup(context, Gravity.TOP, null, data, iconIds, listener));
        }

        public BasePopupView asLoading(CharSequence title) {
            return asCustom(new LoadingPopupView(context).setTitle(title));
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = popupInfo;
            return popupView;
        }
    }

    /** A list of rows (optional icons); a tap reports the row and closes the popup when autoDismiss. */
    private static class ListPopup extends BasePopupView {
        private final int gravity;
        private final CharSequence title;
        private final String[] data;
        private final int[] icons;
        private final OnSelectListener listener;

        ListPopup(Context context, int gravity, CharSequence title, String[] data, int[] icons, OnSelectListener listener) {
            super(context);
            this.gravity = gravity;
            this.title = title;
            this.data = data == null ? new String[0] : data;
            this.icons = icons;
            this.listener = listener;
        }

        @Override
        protected View createContent() {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(0, dp(6), 0, dp(6));
            if (!TextUtils.isEmpty(title)) {
                TextView t = row(title);
                t.setTypeface(Typeface.DEFAULT_BOLD);
                t.setGravity(Gravity.CENTER);
                box.addView(t);
            }
            for (int i = 0; i < data.length; i++) {
                final int position = i;
                TextView t = row(data[i]);
                if (gravity != Gravity.TOP) t.setGravity(Gravity.CENTER);
                if (icons != null && i < icons.length) {
                    t.setCompoundDrawablesRelativeWithIntrinsicBounds(icons[i], 0, 0, 0);
                    t.setCompoundDrawablePadding(dp(10));
                }
                t.setBackgroundResource(android.R.drawable.list_selector_background);
                t.setOnClickListener(v -> {
                    if (listener != null) listener.onSelect(position, data[position]);
                    if (popupInfo.autoDismiss) dismiss();
                });
                box.addView(t);
            }
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(box);
            GradientDrawable bg = roundBg(0xFFFFFFFF);
            if (gravity == Gravity.BOTTOM) bg.setCornerRadii(new float[]{dp(10), dp(10), dp(10), dp(10), 0, 0, 0, 0});
            scroll.setBackground(bg);
            return scroll;
        }

        private TextView row(CharSequence s) {
            TextView t = new TextView(getContext());
            t.setText(s);
            t.setTextSize(15);
            t.setTextColor(0xFF333333);
            t.setMinWidth(dp(120));
            t.setPadding(dp(16), dp(12), dp(16), dp(12));
            return t;
        }

        @Override
        protected LayoutParams contentParams() {
            int w = getResources().getDisplayMetrics().widthPixels;
            if (gravity == Gravity.BOTTOM) return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            if (gravity == Gravity.CENTER) return new LayoutParams((int) (w * 0.8f), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }
}
