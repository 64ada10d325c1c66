/*
 * Lets subclasses choose a screen transition by overriding one method, which defaults to none.
 * onCreate and finish both read the mode, so returning RIGHT makes a screen slide in from the left
 * on opening and slide out to the right on closing.
 */
package cn.valdafen.edm2.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面基类：子类通过 getOverridePendingTransitionMode 指定进入和退出时的切换动画。
 */
public abstract class BaseActivity extends AppCompatActivity {

    public enum TransitionMode {
        NONE, RIGHT
    }

    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.NONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getOverridePendingTransitionMode() == TransitionMode.RIGHT) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The animation is applied after super.finish() because overridePendingTransition changes
        // the transition for the start or finish that has just been requested.
        if (getOverridePendingTransitionMode() == TransitionMode.RIGHT) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }
}
