// Stand-in for XPopup (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/** A confirm popup with a text field (id name et_input in a bound layout). */
public class InputConfirmPopupView extends ConfirmPopupView {
    protected EditText et_input;
    protected CharSequence hint;
    protected OnInputConfirmListener inputConfirmListener;

    public InputConfirmPopupView(Context context, int bindLayoutId) {
        super(context, bindLayoutId);
    }

    public InputConfirmPopupView setInput(CharSequence hint, OnInputConfirmListener listener) {
        this.hint = hint;
        inputConfirmListener = listener;
        return this;
    }

    @Override
    protected View createContent() {
        View v = super.createContent();
        if (et_input == null) et_input = findByName(v, "et_input");
        return v;
    }

    @Override
    protected void addBody(LinearLayout box) {
        et_input = new EditText(getContext());
        box.addView(et_input);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (et_input != null && hint != null) et_input.setHint(hint);
    }

    @Override
    protected void applyColors(int text, int cancel) {
        super.applyColors(text, cancel);
        if (et_input != null) {
            et_input.setTextColor(text);
            et_input.setHintTextColor(cancel);
        }
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
        if (inputConfirmListener != null && et_input != null) inputConfirmListener.onConfirm(et_input.getText().toString());
    }
}
