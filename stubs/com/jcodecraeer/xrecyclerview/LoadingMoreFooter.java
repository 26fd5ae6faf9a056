/*
 * Stand-in for XRecyclerView's LoadingMoreFooter: the "loading more" line of the list.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingMoreFooter extends TextView {

    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("Loading…");
        setVisibility(GONE);
    }

    /**
     * Shown while loading, hidden once complete.
     */
    public void setState(int state) {
        setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
    }
}
