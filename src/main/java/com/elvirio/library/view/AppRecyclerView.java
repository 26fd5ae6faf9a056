/*
 * XRecyclerView subclass that exposes the parent's header views and lets callers start a load-more
 * pass directly, without waiting for the user to scroll to the end.
 */
package com.elvirio.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class AppRecyclerView extends XRecyclerView {

    public AppRecyclerView(Context context) {
        super(context);
    }

    public AppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public ArrayList<View> getHeaderViews() {
        // Returns the parent's own list, not a copy, so changes made through it change the
        // headers.
        return mHeaderViews;
    }

    /**
     * When no loading listener is set, only the enable flag changes. Otherwise the view is marked
     * as loading, the footer is shown in its loading state, and then onLoadMore is called.
     */
    public void loadInitMore() {
        loadingMoreEnabled = true;
        if (loadingMoreEnabled) {
            if (null != mLoadingListener){
                isLoadingData = true;
                mFootView.setVisibility(VISIBLE);
                if(mFootView instanceof LoadingMoreFooter){
                    ((LoadingMoreFooter)mFootView).setState(LoadingMoreFooter.STATE_LOADING);
                }
                mLoadingListener.onLoadMore();
            }
        }
    }
}
