/*
 * Builds and keeps one slide view per pager position, and forwards show, hide, menu and readiness
 * requests to the view stored at that position.
 */
package cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.valdafen.edm2.Activity.ProjectActivity.ProjectMultiplex.DynamicList.DynamicListSlideView;
import cn.valdafen.edm2.view.XCSlideView;

import java.util.ArrayList;
import java.util.List;

public class SlideViewFactory {
    private List<BaseMultiplexSlideView> slideViews;

    public SlideViewFactory() {
        slideViews = new ArrayList<>();
    }

    /**
     * type is not consulted: every call creates a dynamic list slide view, sets it up and returns
     * true. add inserts at index pos, so pos must lie between 0 and the current count, and any
     * view already at pos shifts up by one.
     */
    public boolean createSlideView(int type, int pos, Context context , XCSlideView listView,
                                   BaseMultiplexFragment fragment, Handler handler){

        BaseMultiplexSlideView slideView = new DynamicListSlideView();
        slideView.initSlideView(context, pos, fragment, listView);
        slideView.setHandler(handler);
        slideViews.add(pos, slideView);
        return true;
    }

    public void layoutManage(int pos, boolean show){
        // get throws for a position that was never filled; the null check only covers a null
        // stored in the list.
        BaseMultiplexSlideView slideView = slideViews.get(pos);
        if (slideView != null){
            if (show){
                slideView.showLayout();
            }else {
                slideView.hideLayout();
            }
        }
    }

    public View getMenuView(int pos){
        BaseMultiplexSlideView slideView = slideViews.get(pos);
        if (slideView != null)
            return slideView.getMenuView();
        else
            return null;
    }

    public boolean isPageReady(int pos){
        BaseMultiplexSlideView slideView = slideViews.get(pos);
        if (slideView != null)
            return slideView.IsPageReady();
        else
            return false;
    }
}
