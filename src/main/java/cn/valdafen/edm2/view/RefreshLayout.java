/*
 * Adds load-more to SwipeRefreshLayout by finding its first AbsListView child during layout and
 * becoming that list's scroll listener. When scrolling stops with the last item visible, and no
 * refresh or load is running, it sets the loading flag and calls onLoad. The caller must call
 * setLoading(false) when the page arrives, or no further loads fire.
 */
package cn.valdafen.edm2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新，列表滑到底部时上拉加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
    private AbsListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats on every layout until a list is found, then stops. Setting another
        // scroll listener on that list later replaces this one and disables load-more.
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    mListView = (AbsListView) child;
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    /**
     * An empty list never triggers a load, because getCount must be positive.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滑动且最后一项可见时加载下一页
        if (scrollState == SCROLL_STATE_IDLE && mOnLoadListener != null && !isLoading && !isRefreshing()
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            // The flag is set before onLoad, so another idle event during the load does not start
            // a second one.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    /**
     * Required by the interface; loading is decided only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
