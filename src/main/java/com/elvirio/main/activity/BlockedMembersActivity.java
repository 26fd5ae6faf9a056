/*
 * Shows the blocked members as a paged list inside a pull-to-refresh view. initViews gives the
 * view an adapter and this activity as its loading listener, then starts the first load. The view
 * calls onRefresh or onLoadMore with a page size, and each asks the presenter for one page. The
 * answer comes back through findDataCallBack, which ends the loading state and, on success, turns
 * the data into a page of user infos for the view.
 */
package com.elvirio.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.library.entity.ObjectUserInfo;
import com.elvirio.library.entity.PageDates;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.view.GeneralRefreshView;
import com.elvirio.main.R;
import com.elvirio.main.adapter.BlockedMembersAdapter;
import com.elvirio.main.presenter.MainPresenter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

@Route(path = "/main/BlockedMembersActivity")
public class BlockedMembersActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    /**
     * Used by initViews and by every data callback, so initViews must run before any result
     * arrives.
     */
    private GeneralRefreshView generalRefreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_blocked_members);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        TextView titleView = findViewById(R.id.header_layout_content_tv);
        titleView.setText(R.string.lab_blocked_members);
        generalRefreshView = findViewById(R.id.general_refresh_content_view);
        BlockedMembersAdapter blockedMembersAdapter = new BlockedMembersAdapter(this);
        generalRefreshView.setBaseAdapter(blockedMembersAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
        generalRefreshView.loadData();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public void onRefresh(int pageSize) {
        // A refresh always starts again at page 1, whatever is already listed.
        int pageNum = 1;
        mPresenter.getBlockedMembers(pageNum, pageSize);
    }

    @Override
    public void onLoadMore(int pageSize, GeneralRecyclerAdapter generalRecyclerAdapter) {
        int pageNum = 1;
        if (null != generalRecyclerAdapter && generalRecyclerAdapter.getItemCount() > 0) {
            // The next page is one past the pages already held, rounding a partial page up: 25
            // items at page size 10 gives ceil(2.5) = 3, so page 4 is asked for. With no adapter
            // or no items, page 1 is used.
            pageNum += (int) Math.ceil((float) generalRecyclerAdapter.getItemCount() / pageSize);
        }
        mPresenter.getBlockedMembers(pageNum, pageSize);
    }

    @Override
    public void findDataCallBack(Result result, Object requestTag) {
        // Runs for every result, failed or not, so the view always leaves its loading state before
        // any parsing.
        generalRefreshView.refreshComplete(result);
        // Both the success flag and code 200 are needed; otherwise nothing is added to the list.
        if (result.isSuccess() && result.getCode() == 200) {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
            // PageDates of ObjectUserInfo and not untyped maps.
            Type resultType = new TypeToken<PageDates<ObjectUserInfo>>() {
            }.getType();
            PageDates<ObjectUserInfo> pageDates = new Gson().fromJson(result.getData(), resultType);
            generalRefreshView.setRecyclerData(pageDates);
        }
    }
}
