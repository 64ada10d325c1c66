/*
 * Builds an on-screen keyboard in code for a fixed list of EditTexts. The constructor fixes the
 * digit order, builds the key rows and hooks each field, so that focus or a tap makes it the
 * target and hides the system keyboard. Key presses then go through type and delete to the current
 * field. With nativeKeys, the typed characters go to NativeHelper under the field's view id, and
 * the field shows one mask bullet per character, so the field and the native calls must stay in
 * step.
 */
package net.quarotra.fun.skeyboardlib;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * 安全键盘：按键在 keyboardContainer 中用代码生成，向列表中当前获得焦点的输入框输入，不弹出系统输入法。
 * randomDigits：数字键随机排列；nativeKeys：输入的字符只保存在本地库内存中（NativeHelper），输入框只显示掩码；
 * letters：除数字外还提供字母键。
 */
public class SafeKeyboard {
    private static final String[] LETTERS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String MASK = "•";
    private final Context context;
    private final LinearLayout container;
    private final List<EditText> edits;
    private final boolean nativeKeys, letters;
    private final String digits;
    /**
     * The field that receives key presses; it stays null until a field is shown, and until then
     * target falls back to the first field.
     */
    private EditText current;
    private boolean upper = false;

    public SafeKeyboard(Context context, LinearLayout keyboardContainer, List<EditText> edits,
                        boolean randomDigits, boolean nativeKeys, boolean letters) {
        this.context = context;
        this.container = keyboardContainer;
        this.edits = edits;
        this.nativeKeys = nativeKeys;
        this.letters = letters;
        char[] d = "1234567890".toCharArray();
        if (randomDigits) {
            Random r = new SecureRandom();
            // Fisher–Yates shuffle: going down from index 9, each slot swaps with a random slot at
            // or below it; for example, i = 9 and j = 3 swaps '0' and '4'.
            for (int i = d.length - 1; i > 0; i--) {
                int j = r.nextInt(i + 1);
                char t = d[i];
                d[i] = d[j];
                d[j] = t;
            }
        }
        digits = new String(d);
        container.setOrientation(LinearLayout.VERTICAL);
        build();
        for (final EditText e : edits) {
            e.setShowSoftInputOnFocus(false);
            e.setLongClickable(false);
            if (nativeKeys) {
                // 已有内容（如记住的密码）移入本地库，输入框只留掩码
                String text = e.getText().toString();
                NativeHelper.clearKey(id(e));
                if (!text.isEmpty()) {
                    NativeHelper.addKey(id(e), text);
                }
                // A char array of the text's length is all '\0', so replacing those gives one
                // bullet per character; "abc" becomes three bullets.
                e.setText(new String(new char[text.length()]).replace("\0", MASK));
            }
            e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        show(e);
                    }
                }
            });
            // The click listener covers taps on a field that already has focus, since no focus
            // change fires in that case.
            e.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(e);
                }
            });
        }
    }

    /**
     * Native calls are keyed by view id, so fields that share an id pass the same key.
     */
    private static String id(EditText e) {
        return String.valueOf(e.getId());
    }

    private void show(EditText e) {
        current = e;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
        }
        container.setVisibility(View.VISIBLE);
    }

    private void build() {
        container.removeAllViews();
        addRow(digits);
        if (letters) {
            for (String row : LETTERS) {
                addRow(upper ? row.toUpperCase() : row);
            }
        }
        LinearLayout row = new LinearLayout(context);
        if (letters) {
            addKey(row, upper ? "小写" : "大写", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upper = !upper;
                    // The shift key rebuilds every row, keeping the digits in the order already
                    // fixed by the constructor.
                    build();
                }
            });
        }
        addKey(row, "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        addKey(row, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setVisibility(View.GONE);
            }
        });
        container.addView(row);
    }

    private void addRow(String keys) {
        LinearLayout row = new LinearLayout(context);
        for (final char c : keys.toCharArray()) {
            addKey(row, String.valueOf(c), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type(c);
                }
            });
        }
        container.addView(row);
    }

    private void addKey(LinearLayout row, String label, View.OnClickListener listener) {
        Button b = new Button(context);
        b.setText(label);
        b.setAllCaps(false);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setPadding(0, 0, 0, 0);
        b.setOnClickListener(listener);
        int h = (int) (44 * context.getResources().getDisplayMetrics().density);
        // Zero width with weight 1 gives every key in a row an equal share, so rows with more keys
        // get narrower keys.
        row.addView(b, new LinearLayout.LayoutParams(0, h, 1f));
    }

    private EditText target() {
        // Typing before any field has been shown goes to the first field; with an empty list there
        // is no target and the keys do nothing.
        if (current == null && !edits.isEmpty()) {
            current = edits.get(0);
        }
        return current;
    }

    private void type(char c) {
        EditText e = target();
        if (e == null) {
            return;
        }
        if (nativeKeys) {
            NativeHelper.addKey(id(e), String.valueOf(c));
            // With nativeKeys the field only gains a bullet, so its length keeps counting the
            // characters typed.
            e.append(MASK);
        } else {
            e.append(String.valueOf(c));
        }
    }

    private void delete() {
        EditText e = target();
        if (e == null || e.length() == 0) {
            return;
        }
        Editable t = e.getText();
        // Only the last character is removed, whatever the cursor position; with nativeKeys,
        // deleteKey is then called for the same key.
        t.delete(t.length() - 1, t.length());
        if (nativeKeys) {
            NativeHelper.deleteKey(id(e));
        }
    }
}
