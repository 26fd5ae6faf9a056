/*
 * Wraps a pull-to-refresh AppRecyclerView with loading, failed and empty overlays and turns list
 * events into paged requests. Refresh and load-more events from the recycler are forwarded to
 * LoadingListener along with pageSize. The caller reports back through refreshComplete, which
 * stops the indicators and may show the failed state, and through setRecyclerData, which feeds the
 * adapter and decides whether more pages can load. The adapter must be set with setBaseAdapter
 * before initAppRecyclerView attaches it. Overlays are only switched on while dataCount is zero.
 */
package com.elvirio.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.elvirio.library.R;
import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.PageDates;
import com.elvirio.library.entity.Result;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class GeneralRefreshView extends RelativeLayout implements XRecyclerView.LoadingListener {

    private View loadingFailedView;
    private View emptyContentView;
    private Button emptyContentBt;
    private TextView emptyContentTv;
    private LottieAnimationView lottieView;

    /**
     * Rows requested per page; 20 unless the page_size attribute sets another value.
     */
    private int pageSize = 20;
    private LoadingListener loadingListener;
    private AppRecyclerView appRecyclerView;
    private GeneralRecyclerAdapter baseAdapter;
    private EmptyEditListener emptyEditListener;

    public GeneralRefreshView(Context context) {
        super(context);
        initViews(context, null);
    }


    public GeneralRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    public void initViews(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.general_refresh_view, this, true);
        loadingFailedView = super.findViewById(R.id.general_refresh_loading_failed_view);
        emptyContentView = super.findViewById(R.id.general_refresh_empty_content_view);
        appRecyclerView = super.findViewById(R.id.general_refresh_x_recycler_view);
        emptyContentBt = super.findViewById(R.id.general_refresh_empty_content_bt);
        emptyContentTv = super.findViewById(R.id.general_refresh_empty_content_tv);
        lottieView = super.findViewById(R.id.general_refresh_search_loading_view);

        // Without attributes, the button's visibility and both texts stay as the layout defines
        // them. With attributes, the button is shown only when empty_data_bt is non-empty, and the
        // description is rendered as HTML.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshTask);
            String emptyDataBt = typedArray.getString(R.styleable.RefreshTask_empty_data_bt);
            String emptyDataDesc = typedArray.getString(R.styleable.RefreshTask_empty_data_desc);
            pageSize = typedArray.getInteger(R.styleable.RefreshTask_page_size, pageSize);

            emptyContentBt.setVisibility(StringUtils.isEmpty(emptyDataBt) ? GONE : VISIBLE);
            if (!StringUtils.isEmpty(emptyDataDesc)) {
                emptyContentTv.setText(Html.fromHtml(emptyDataDesc));
            }
            emptyContentBt.setText(emptyDataBt);
            typedArray.recycle();
        }

        setLoadingType(null);
        initListener();
    }

    public AppRecyclerView getAppRecyclerView() {
        return appRecyclerView;
    }

    /**
     * Passes data straight to the adapter, so setBaseAdapter must have been called first.
     */
    public void adapterRefreshData(Object data) {
        baseAdapter.onRefresh(data);
    }

    public void setEmptyDesc(int resId){
        String string = UIHelper.getString(resId);
        emptyContentTv.setText(Html.fromHtml(string));
    }


    private void initListener() {
        appRecyclerView.setLoadingListener(this);
        emptyContentBt.setOnClickListener(new ClickListener());
        loadingFailedView.setOnClickListener(new ClickListener());
    }

    public void setEmptyEditListener(EmptyEditListener emptyEditListener) {
        this.emptyEditListener = emptyEditListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setBaseAdapter(GeneralRecyclerAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public GeneralRecyclerAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * init recycler view
     */
    public void initAppRecyclerView() {
        // Load-more starts disabled; setRecyclerData turns it on once a page reports that more
        // pages exist.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        appRecyclerView.setLayoutManager(linearLayoutManager);
        appRecyclerView.setAdapter(baseAdapter);
        appRecyclerView.setRefreshProgressStyle(22);
        appRecyclerView.setLoadingMoreProgressStyle(0);
        appRecyclerView.setArrowImageView(R.mipmap.icon_arrow);
        appRecyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * loading data
     */
    public void loadData() {
        // Starts only when the list is empty and no loading animation is running, so repeated
        // calls while the first load is pending start a single refresh.
        if (dataCount() == 0 && !lottieView.isAnimating()) {

            lottieView.setVisibility(VISIBLE);
            lottieView.playAnimation();
            appRecyclerView.refresh();
        }
    }

    @Override
    public void onRefresh() {

        // The loading overlay is shown only for an empty list; with rows present, no overlay
        // changes.
        if (dataCount() == 0) {
            setLoadingType(RefreshEnum.Loading);
        }

        if (loadingListener != null) {
            loadingListener.onRefresh(pageSize);
        }
    }

    @Override
    public void onLoadMore() {
        if (loadingListener != null) {
            // Unlike onRefresh, this changes no overlay; the listener receives the adapter
            // together with the page size.
            loadingListener.onLoadMore(pageSize, baseAdapter);
        }
    }

    /**
     * Counts recycler headers plus adapter items, so zero means no header and no item; with no
     * adapter set, the items count as 0.
     */
    private int dataCount() {
        return appRecyclerView.getHeadersCount() + (baseAdapter == null ? 0 : baseAdapter.getItemCount());
    }


    /**
     * There is no Complete constant; passing null to setLoadingType hides all overlays.
     */
    enum RefreshEnum {
        Loading,
        Failed,
        empty
    }

    private void setLoadingType(RefreshEnum refreshEnum) {

        if (refreshEnum == RefreshEnum.Loading) {
            // loading
            lottieView.playAnimation();
            lottieView.setVisibility(VISIBLE);
            emptyContentView.setVisibility(GONE);
            loadingFailedView.setVisibility(GONE);
        } else if (refreshEnum == RefreshEnum.Failed) {
            // Failed
            lottieView.cancelAnimation();
            lottieView.setVisibility(GONE);
            emptyContentView.setVisibility(GONE);
            loadingFailedView.setVisibility(VISIBLE);
        } else if (refreshEnum == RefreshEnum.empty) {
            // empty
            lottieView.cancelAnimation();
            lottieView.setVisibility(GONE);
            loadingFailedView.setVisibility(GONE);
            emptyContentView.setVisibility(VISIBLE);
        } else {
            // Complete
            lottieView.cancelAnimation();
            lottieView.setVisibility(GONE);
            emptyContentView.setVisibility(GONE);
            loadingFailedView.setVisibility(GONE);
        }
    }

    public void loadInitMore() {
        appRecyclerView.loadInitMore();
    }

    public void scrollToPositionRefresh() {
        appRecyclerView.scrollToPosition(0);
        appRecyclerView.refresh();
    }

    public void refreshComplete(Result result) {
        lottieView.cancelAnimation();
        appRecyclerView.refreshComplete();
        appRecyclerView.loadMoreComplete();
        lottieView.setVisibility(GONE);

        // A null result is not treated as a failure, but a non-null one fails when isSuccess is
        // false or the code is not 200. For example, code 500 with an empty list shows the failed
        // view, while with 10 rows loaded only the indicators stop.
        if (result != null && (!result.isSuccess() || result.getCode() != 200)) {
            if (dataCount() == 0) {
                setLoadingType(RefreshEnum.Failed);
            }
        }
    }

    public void setRecyclerData(PageDates<?> pageDates) {
        // More pages load only while currentPage is below totalPage: page 2 of 3 enables
        // load-more, and page 3 of 3 disables it.
        appRecyclerView.setLoadingMoreEnabled(pageDates.getCurrentPage() < pageDates.getTotalPage());
        // The second argument is true only for page 1. The empty overlay is likewise considered
        // only after a first page leaves the count at zero.
        baseAdapter.onRefresh(pageDates.getDataList(), pageDates.getCurrentPage() == 1);

        if (pageDates.getCurrentPage() == 1) {
            if (dataCount() == 0) {
                setLoadingType(RefreshEnum.empty);
            }
        }
    }

    public interface LoadingListener {
        void onRefresh(int pageSize);

        void onLoadMore(int pageSize, GeneralRecyclerAdapter baseAdapter);
    }

    public interface EmptyEditListener {
        void emptyEditClick();
    }

    class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.general_refresh_loading_failed_view) {
                // A tap on the failed view retries by starting a new refresh on the recycler.
                appRecyclerView.refresh();
            } else if (v.getId() == R.id.general_refresh_empty_content_bt) {
                if (emptyEditListener != null) {
                    emptyEditListener.emptyEditClick();
                }
            }
        }
    }
}
