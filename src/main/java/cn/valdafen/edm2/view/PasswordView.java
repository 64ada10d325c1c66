/*
 * An EditText set to password input type in its constructor. It has only the attribute-set
 * constructor, so it is created from XML or with attrs.
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框：内容始终以掩码显示
 */
public class PasswordView extends EditText {
    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
