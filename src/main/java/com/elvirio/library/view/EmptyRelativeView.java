/*
 * Provides a placeholder overlay with three states: a playing Lottie animation for loading, a
 * failed view, and an empty-content text. setLoadingType shows at most one of these states at a
 * time. The text comes from the empty_data_desc attribute or from setEmptyDesc and is rendered as
 * HTML. Taps on the failed view and on the text go through one ClickListener class, which picks
 * the optional listener by view id.
 */
package com.elvirio.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirio.library.R;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.airbnb.lottie.LottieAnimationView;

public class EmptyRelativeView extends RelativeLayout {

    private View loadingFailedView;
    private TextView emptyContentTv;
    private LottieAnimationView lottieView;

    private EmptyListener emptyListener;
    private FailedListener failedListener;

    public EmptyRelativeView(Context context) {
        super(context);
        init(context, null);
    }

    public EmptyRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EmptyRelativeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Every constructor ends here, so each instance inflates its layout and binds its child views
     * once, and it starts with all three states hidden.
     */
    private void init(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.data_interaction_item, this, true);
        loadingFailedView = super.findViewById(R.id.data_interaction_item_loading_failed_view);
        emptyContentTv = super.findViewById(R.id.data_interaction_item_empty_content_tv);
        lottieView = super.findViewById(R.id.data_interaction_item_search_loading_view);

        if (attrs != null) {
            // Only the empty-text attribute is read from the RefreshTask styleable; a missing or
            // empty value keeps the text from the layout. The TypedArray is recycled once read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshTask);
            String emptyDataDesc = typedArray.getString(R.styleable.RefreshTask_empty_data_desc);

            if (!StringUtils.isEmpty(emptyDataDesc)) {
                emptyContentTv.setText(Html.fromHtml(emptyDataDesc));
            }
            typedArray.recycle();
        }

        setLoadingType(null);
        initListener();
    }

    public LottieAnimationView getLottieView() {
        return lottieView;
    }

    /**
     * The resource string is parsed as HTML and replaces any text set from the attribute.
     */
    public void setEmptyDesc(int resId) {
        String string = UIHelper.getString(resId);
        emptyContentTv.setText(Html.fromHtml(string));
    }

    private void initListener() {
        loadingFailedView.setOnClickListener(new ClickListener());
        emptyContentTv.setOnClickListener(new ClickListener());
    }

    /**
     * Replaces both listeners at once; either may be null, in which case taps on that view do
     * nothing.
     */
    public void setAllListener(FailedListener failedListener, EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
        this.failedListener = failedListener;
    }

    public void setFailedListener(FailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Each branch sets all three children, so exactly one is visible, or none for Complete and
     * null, which share the last branch. The animation is cancelled in every branch that hides it.
     */
    public void setLoadingType(RefreshEnum refreshEnum) {

        if (refreshEnum == RefreshEnum.Loading) {
            // loading
            lottieView.playAnimation();
            lottieView.setVisibility(View.VISIBLE);
            emptyContentTv.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
        } else if (refreshEnum == RefreshEnum.Failed) {
            // Failed
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.VISIBLE);
        } else if (refreshEnum == RefreshEnum.Empty) {
            // Empty
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.VISIBLE);
        } else {
            // Complete
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentTv.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
        }
    }


    /**
     * click failed location
     */
    public interface FailedListener {
        void failedClick();
    }

    /**
     * empty content click
     */
    public interface EmptyListener {
        void emptyClick();
    }


    /**
     * Dispatches by view id because one class serves both clickable views; each view gets its own
     * instance.
     */
    class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {

            if (v.getId() == R.id.data_interaction_item_loading_failed_view) {
                if (failedListener != null) {
                    failedListener.failedClick();
                }
            } else if (v.getId() == R.id.data_interaction_item_empty_content_tv) {
                if (emptyListener != null) {
                    emptyListener.emptyClick();
                }
            }
        }
    }

    /**
     * Complete has no branch of its own in setLoadingType; it behaves like null and hides
     * everything.
     */
    public enum RefreshEnum {
        Loading,
        Failed,
        Empty,
        Complete
    }
}
