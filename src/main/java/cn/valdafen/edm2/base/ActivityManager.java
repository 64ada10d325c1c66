/*
 * A process-wide singleton stack of open screens. Screens push themselves in onCreate and remove
 * themselves in onDestroy, and exit finishes everything still listed and then empties the stack.
 */
package cn.valdafen.edm2.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈：onCreate 时加入，onDestroy 时移除，exit 关闭全部界面。
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * Lazy creation is synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Removing before pushing moves a screen that is added again to the top and prevents
        // duplicates.
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    public void delActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public Activity getTopActivity() {
        // Returns null when no screen is registered.
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    public void exit() {
        // Iterates over a copy, so the stack can change while screens are being finished.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after finishing, so the stack is empty even before the finished screens reach
        // onDestroy.
        activityStack.clear();
    }
}
