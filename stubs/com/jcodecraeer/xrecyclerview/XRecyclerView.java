/*
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview.XRecyclerView): a RecyclerView that
 * asks its LoadingListener to refresh (refresh()) and, when load-more is on, to load more once the
 * list is scrolled to its last item. The header list and footer are fields a subclass reads.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class XRecyclerView extends RecyclerView {

    protected ArrayList<View> mHeaderViews = new ArrayList<>();
    protected boolean loadingMoreEnabled = true;
    protected LoadingListener mLoadingListener;
    protected boolean isLoadingData;
    protected View mFootView;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFootView = new LoadingMoreFooter(context);
    }

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            ((LoadingMoreFooter) mFootView).setState(LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    /**
     * The stand-in draws no refresh header, so its style does not apply.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * The footer is a plain text line, so the progress style does not apply.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * The stand-in draws no pull arrow.
     */
    public void setArrowImageView(int resId) {
    }

    public void refresh() {
        if (mLoadingListener != null) {
            mLoadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        ((LoadingMoreFooter) mFootView).setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mLoadingListener != null && loadingMoreEnabled && !isLoadingData
                && getLayoutManager() instanceof LinearLayoutManager && getAdapter() != null) {
            int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (last >= getAdapter().getItemCount() - 1) {
                isLoadingData = true;
                ((LoadingMoreFooter) mFootView).setState(LoadingMoreFooter.STATE_LOADING);
                mLoadingListener.onLoadMore();
            }
        }
    }
}
