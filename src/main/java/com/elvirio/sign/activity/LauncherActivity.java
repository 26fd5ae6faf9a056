/*
 * At creation it records the start time. If other activities already sit below it in the task and
 * this is a plain MAIN/LAUNCHER start, it hands the intent to UIHelper.notifyClick and closes.
 * Otherwise a stored token triggers SignPresenter.findUserBasicInfo, whose reply arrives in
 * findDataCallBack. Every outcome goes through startAimsActivity, which waits out the rest of
 * minShowTime before navigateTo forwards this intent's extras to the ARouter target and finishes.
 */
package com.elvirio.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.presenter.SignPresenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Splash entry point. It routes to the main screen when a stored token yields valid user info,
 * otherwise to the subclass's splash page, and never earlier than minShowTime after start.
 */
public abstract class LauncherActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    /**
     * Minimum time in milliseconds the launcher stays visible, measured from startDateTime.
     */
    private long minShowTime = 3000;
    private long startDateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        startDateTime = System.currentTimeMillis();
        // Not being the task root while started as MAIN/LAUNCHER means other screens are already
        // below this one. This instance then passes the intent on and finishes without routing,
        // returning false.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    UIHelper.notifyClick(intent, this, true);
                    finish();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void initViews() {
        String token = AppUserManager.Instance().getToken();
        if (!StringUtils.isEmpty(token)) {
            mPresenter.findUserBasicInfo(token);
        } else {
            startAimsActivity(getSplashActivity());
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object loginAccount) {
        if (!result.isSuccess() || result.getCode() != 200 || StringUtils.isEmpty(result.getData())) {
            startAimsActivity(getSplashActivity());
            return;
        }
        BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo(result.getData());
        if (basicInfo == null || StringUtils.isEmpty(basicInfo.getUserId())) {
            startAimsActivity(getSplashActivity());
            return;
        }
        // The user info is saved before getRyToken is read, so the connection uses this account's
        // token. loginAccount must be non-null because toString is called on it.
        AppUserManager.Instance().setAppUserInfo(basicInfo, loginAccount.toString());
        String ryToken = AppUserManager.Instance().getRyToken();
        ((App) App.mContext).connectRong(ryToken);
        startAimsActivity("/app/MainActivity");
    }

    private void startAimsActivity(final String path) {
        // If the reply comes 1200 ms after start, navigation is posted 1800 ms later. At 3500 ms
        // it happens at once.
        long consumeTime = System.currentTimeMillis() - startDateTime;
        if (consumeTime >= minShowTime) {
            navigateTo(path);
        } else {
            // new Handler() uses the calling thread's Looper, so this path needs a thread that has
            // one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateTo(path);
                }
            }, minShowTime - consumeTime);
        }
    }

    private void navigateTo(String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        // Extras from the launching intent are attached to the postcard, so data delivered with
        // the launch reaches the next screen.
        Intent clickIntent = getIntent();
        if (clickIntent != null) {
            Bundle extras = clickIntent.getExtras();
            if (extras != null) {
                postcard.with(extras);
            }
        }
        postcard.navigation();
        finish();
    }

    /**
     * Route path for the splash page, passed to ARouter.build.
     */
    protected abstract String getSplashActivity();
}
