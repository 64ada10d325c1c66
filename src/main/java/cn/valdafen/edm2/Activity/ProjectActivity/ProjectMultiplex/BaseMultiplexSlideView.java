/*
 * Base for a side panel tied to a list fragment: subclasses build the panel in initSlideView and
 * implement clear, show and hide. dissmiss posts a message with what 84 to the handler given
 * through setHandler, so setHandler must be called first. IsPageReady reports whether the
 * fragment's last response provided a non-empty search page URL.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.valdafen.edm2.view.XCSlideView;

public abstract class BaseMultiplexSlideView {
    public BaseMultiplexFragment fragment;
    protected View menuView = null;
    private Handler handler = null;

    public View getMenuView() {
        return menuView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected void dissmiss() {
        Message msg = new Message();
        msg.what = 84;
        handler.sendMessage(msg);
    }

    public abstract View initSlideView(Context context, int listtype, BaseMultiplexFragment listfragment, XCSlideView pslideview);
    public abstract void clearData();
    public abstract void hideLayout();
    public abstract void showLayout();

    /**
     * The fragment field must be set before this is called.
     */
    public boolean IsPageReady() {
        String search_page = fragment.getSearchPageURL();
        if (search_page != null && !search_page.isEmpty()) {
            return true;
        }
        return false;
    }

}
