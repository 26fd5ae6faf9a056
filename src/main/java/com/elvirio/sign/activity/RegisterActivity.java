/*
 * Runs a multi-step registration wizard made of the fragments a subclass returns from
 * getRegisterFragment. onRegisterProgress shows one step at a time in the content frame, widens a
 * progress bar in proportion to the step, and hands the step the BasicInfo collected so far.
 * submitData advances to the next step or, on the last one, calls SignPresenter.register. The
 * reply in findDataCallBack stores the user, posts an ActivityFinish event and routes to the
 * subclass's path. System back and the header's left button step back one page, and leave the
 * screen only from the first step.
 */
package com.elvirio.sign.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ActivityFinish;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.R;
import com.elvirio.sign.fragment.BaseRegisterFragment;
import com.elvirio.sign.presenter.SignPresenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class RegisterActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView, BaseActivity.OnBackListener {

    private View progressView;
    private int screenWidth;
    /**
     * Ordered steps. The index of currPageFragment in this list is the wizard position, so each
     * step must be a distinct instance for indexOf to find the right one.
     */
    private List<BaseRegisterFragment> progressFragments = new ArrayList<>();
    private BaseRegisterFragment currPageFragment;
    /**
     * Carries data between steps. submitData replaces it with each finished step's result, and it
     * is passed to the next step as the "basicInfo" argument.
     */
    protected BasicInfo basicInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTint();
    }

    @Override
    protected void initViews() {
        progressView = findViewById(R.id.activity_register_progress_view);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        progressFragments = getRegisterFragment();
        // The first call has no current page, so it shows step 0 without animation.
        // getRegisterFragment must return at least one step, or get(0) throws.
        onRegisterProgress(false, false);

    }

    private void onRegisterProgress(boolean isAnim, boolean isBack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currPageFragment == null) {
            currPageFragment = progressFragments.get(0);
        } else {
            int max = progressFragments.size();
            int lastIndex = max - 1;
            int index = progressFragments.indexOf(currPageFragment);
            // Moves one step forward or back and stays put at either end, so going forward from
            // the last step leaves that step shown.
            if (!isBack && index < lastIndex) {
                currPageFragment = progressFragments.get(index + 1);
            } else if (isBack && index > 0) {
                currPageFragment = progressFragments.get(index - 1);
            }
        }
        if (isAnim) {
            if (!isBack) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            }
        }

        int index = progressFragments.indexOf(currPageFragment);
        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        // Bar width is the screen width times (index + 1) / steps. With 5 steps at index 1 the
        // share is 0.4, so a 1080-pixel screen gets 432 pixels.
        float share = (index + 1f) / progressFragments.size();
        layoutParams.width = (int) (screenWidth * share);
        progressView.setLayoutParams(layoutParams);
        Bundle bundle = new Bundle();
        bundle.putParcelable("basicInfo", basicInfo);
        currPageFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the switch happen even after the activity state has been
        // saved, at the cost that it may be lost on restore.
        transaction.replace(R.id.activity_register_content_frame, currPageFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        // Registers this activity as the base class's back handler, which is how backOperate gets
        // called.
        onBackListener = this;
    }

    public void continueRegister() {
        // A step that needs a server check starts it and stops here; this path does not call
        // submitData.
        boolean isCheck = currPageFragment.isNetworkCheck();
        if (isCheck) {
            currPageFragment.startNetworkCheck();
            return;
        }
        submitData();
    }

    public void submitData() {
        // A non-empty message from the step blocks all progress, and nothing further happens in
        // this method.
        if (TextUtils.isEmpty(currPageFragment.getMessage())) {
            basicInfo = currPageFragment.getBasicInfo();
            int index = progressFragments.indexOf(currPageFragment);
            // Logs the event for the step just completed, before moving on.
            eventStatistics(index);
            if (index < progressFragments.size() - 1) {
                onRegisterProgress(true, false);
            } else {
                mPresenter.register(basicInfo, true);
            }
        }
    }

    private void eventStatistics(int index) {
        // Indices 0 to 4 have named events. Any later index, such as a sixth step at index 5, logs
        // "Register_account".
        String eventId = index == 0 ? "Register_nick" :
                index == 1 ? "Register_gender" :
                        index == 2 ? "Register_birthday" :
                                index == 3 ? "Register_location" :
                                        index == 4 ? "Register_avatar" :
                                                "Register_account";
        Tools.statisticsEvent(eventId, new HashMap<>());
    }

    protected abstract List<BaseRegisterFragment> getRegisterFragment();

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_left_operate_view) {
            backOperate();
        }
    }

    @Override
    public void backOperate() {
        if (checkBack()) {
            finish();
        }
    }

    private boolean checkBack() {
        // At the first step this returns true so the caller closes the screen. Otherwise it moves
        // back one page with the right-slide animation and returns false to keep the screen open.
        int index = progressFragments.indexOf(currPageFragment);
        if (index == 0) {
            return true;
        }
        onRegisterProgress(true, true);
        return false;
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        // Success needs isSuccess, code 200 and data. A BasicInfo without a userId then ends the
        // method silently, with no toast.
        if (!result.isSuccess() || result.getCode() != 200 || StringUtils.isEmpty(result.getData())) {
            UIHelper.showToast(result, R.string.network_request_failed);
            return;
        }
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo(result.getData());
        if (basicInfo == null || StringUtils.isEmpty(basicInfo.getUserId())) {
            return;
        }
        // Saving the user first makes getRyToken return this account's token for the connection.
        AppUserManager.Instance().setAppUserInfo(basicInfo);
        String ryToken = AppUserManager.Instance().getRyToken();
        ((App) App.mContext).connectRong(ryToken);
        String screenSimpleName = getSplashSimpleName();
        Tools.statisticsEvent("Register_success", new HashMap<>());
        // The ActivityFinish event carries the name from getSplashSimpleName for its subscribers.
        EventBusManager.Instance().post(new ActivityFinish(screenSimpleName));
        Bundle bundle = new Bundle();
        // The next screen receives the user's current coin count under "coins".
        bundle.putInt("coins", AppUserManager.Instance().coins());
        String routePath = getRoutePath();
        Postcard postcard = ARouter.getInstance().build(routePath).with(bundle);
        postcard.navigation();
        finish();
    }

    protected abstract String getSplashSimpleName();

    protected abstract String getRoutePath();

    @Override
    public void onBackPressed() {
        // System back follows the same rule as the header button: only at the first step does it
        // fall through to the default behaviour.
        if (checkBack()) {
            super.onBackPressed();
        }
    }
}
