package com.elvirio.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.view.LoadingDialog;

/**
 * Base for fragments: subclasses inflate their layout in onCreateView and set it up in initViews.
 * loadData runs each time a pager makes the fragment the visible page (setUserVisibleHint); a
 * fragment shown outside a pager calls loadData itself. Event bus registration is left to the
 * subclasses.
 */
public abstract class NormalBaseFragment extends Fragment {

    protected FragmentActivity mActivity;
    protected LoadingDialog loadingDialog;
    /**
     * isPrepared: initViews has run. isVisibleHint: a pager has made this the visible page.
     */
    private boolean isPrepared;
    private boolean isVisibleHint;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than a FragmentActivity throws ClassCastException.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        isPrepared = true;
        lazyLoad();
    }

    /**
     * A pager may call this before the view exists; the load then waits for onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibleHint = isVisibleToUser;
        lazyLoad();
    }

    private void lazyLoad() {
        if (isPrepared && isVisibleHint) {
            loadData();
        }
    }

    protected abstract void initViews(View rootView);

    /**
     * Empty hooks. initListener is called by the subclasses themselves at the end of initViews.
     */
    protected void initListener() {

    }

    protected void loadData() {

    }

    protected void onDelayClick(View v) {

    }

    /**
     * Same as BaseActivity.showDialog, on this fragment's child fragment manager.
     */
    protected void showDialog(boolean canCancel) {
        dismissDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.setCancelable(canCancel);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(loadingDialog, "loadingDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * The field is cleared, so a second call does nothing.
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            onDelayClick(v);
        }
    }
}
