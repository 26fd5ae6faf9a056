/*
 * Shows the settings screen: a fixed list of account actions plus a content area filled with
 * promotion or boost-status cards. initViews binds the views and calls initUpgradeBoostView, which
 * chooses cards from the VIP flag and the BoostInfo held by AppUserManager. While a boost runs, a
 * CountDownTimer kept in the progress bar's tag updates the ring and the remaining time. When the
 * timer finishes, it stores a refreshed BoostInfo and rebuilds the cards. List-row clicks are
 * handled in onDelayClick, and the presenter's reply to account disabling arrives in
 * findDataCallBack.
 */
package com.elvirio.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.WebInfo;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.CircleProgressBar;
import com.elvirio.library.view.boost.BoostFinishDialog;
import com.elvirio.main.R;
import com.elvirio.main.presenter.MainPresenter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import java.util.Date;

/**
 * TASK:设置页面.
 */
@Route(path = "/main/SettingActivity")
public class SettingActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private TextView deleteAccountView;
    private TextView versionNameTv;
    private View blockListView;
    /**
     * Container that initUpgradeBoostView clears and refills; it holds at most two cards, the VIP
     * card plus one boost-related card.
     */
    private ViewGroup contentView;
    private View signOutView;
    private TextView privacyView;
    private TextView termsView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_setting);
        return true;
    }

    @Override
    protected void initViews() {

        deleteAccountView = super.findViewById(R.id.activity_setting_delete_account_tv);
        versionNameTv = super.findViewById(R.id.activity_setting_version_name_tv);
        blockListView = super.findViewById(R.id.activity_setting_block_list_tv);
        contentView = super.findViewById(R.id.activity_setting_content_layout);
        signOutView = super.findViewById(R.id.activity_setting_sign_out_bt);
        privacyView = super.findViewById(R.id.activity_setting_privacy_tv);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        termsView = super.findViewById(R.id.activity_setting_terms_tv);

        versionNameTv.setText("V1.2.4");

        titleTv.setText(R.string.lab_setting);

        initUpgradeBoostView();
    }

    /**
     * Rebuilds the card area from scratch; clearing it first keeps repeated calls, such as the one
     * from the timer's onFinish, from stacking duplicate cards.
     */
    private void initUpgradeBoostView() {

        contentView.removeAllViews();

        boolean isVip = AppUserManager.Instance().isVipFlag();
        BoostInfo boostInfo = AppUserManager.Instance().getBoostInfo();

        // The VIP upgrade card is added independently of any boost card, so a non-VIP user can see
        // it together with one boost card.
        if (!isVip) {
            contentView.addView(getUpgradeBoostView(1));
        }

        // The checks run in priority order: an active boost wins, then a finished boost with uses
        // left, and otherwise the purchase card below.
        if (boostInfo != null) {

            if (!StringUtils.isEmpty(boostInfo.getBoostStartDate())) {

                long transBoostTime = Tools.getDate(boostInfo.getBoostStartDate(), "MM-dd-yyyy HH:mm:ss").getTime();
                // The current time is formatted and re-parsed with the same pattern, so it carries
                // the same whole-second precision as the stored start date before the two are
                // subtracted.
                Date nowDate = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss");
                long currentTime = nowDate.getTime();
                long boostTime = currentTime - transBoostTime;
                // Duration is stored in minutes; the long literals keep the product in long
                // arithmetic. Example: 30 minutes gives 1,800,000 ms; started at 10:00:00 and
                // checked at 10:20:00, boostTime is 1,200,000, which is below durTime, so the
                // boosting card is shown.
                long durTime = boostInfo.getBoostDuration() * 60L * 1000;
                if (boostTime < durTime) {
                    contentView.addView(getBoostingView(boostInfo));
                    return;
                }

                if (boostInfo.getRemainingTimes() > 0) {
                    contentView.addView(getBoostFinishView(boostInfo));
                    return;
                }

            } else {

                // With no start date, no elapsed time can be computed, so only the remaining count
                // decides whether the finished-boost card appears.
                if (boostInfo.getRemainingTimes() > 0) {
                    contentView.addView(getBoostFinishView(boostInfo));
                    return;
                }
            }
        }

        // Reached only when no boost card was added; the purchase card is withheld when the
        // build's TRY_OUT_STATE flag is set.
        if (!BuildConfig.TRY_OUT_STATE) {
            contentView.addView(getUpgradeBoostView(2));
        }
    }

    /**
     * Builds the active-boost card and starts its countdown. The label is singular unless the
     * count exceeds one: 1 gives TIME, 2 gives TIMES, and 0 gives TIME.
     */
    private View getBoostingView(final BoostInfo boostInfo) {

        View itemBoostView = LayoutInflater.from(App.mContext).inflate(R.layout.setting_boosting_item, null);
        final CircleProgressBar circleProgressBar = itemBoostView.findViewById(R.id.setting_boosting_item_progress_bar);
        final TextView remainingTimeTv = itemBoostView.findViewById(R.id.setting_boosting_item_remaining_tv);
        TextView countNumberTv = itemBoostView.findViewById(R.id.setting_boosting_item_number_tv);
        TextView countViewTv = itemBoostView.findViewById(R.id.setting_boosting_item_time_tv);

        String timeStr = boostInfo.getRemainingTimes() > 1 ? "TIMES" : "TIME";
        countViewTv.setText(timeStr);
        countNumberTv.setText(String.valueOf(boostInfo.getRemainingTimes()));

        startDownTime(boostInfo, circleProgressBar, remainingTimeTv);
        return itemBoostView;
    }

    private void startDownTime(final BoostInfo boostInfo, final CircleProgressBar circleProgressBar, final TextView remainingTimeTv) {

        // A timer already kept in this bar's tag is cancelled first, so a single bar is never
        // driven by two countdowns.
        CountDownTimer timer = (CountDownTimer) circleProgressBar.getTag();
        if (timer != null) {
            timer.cancel();
        }

        String startDate = boostInfo.getBoostStartDate();
        Date nowDate = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss");
        long currentTime = nowDate.getTime();
        long startTime = Tools.getDate(startDate, "MM-dd-yyyy HH:mm:ss").getTime();
        final long totalTime = boostInfo.getBoostDuration() * 60L * 1000L;
        final long boostTime = currentTime - startTime;
        // Remaining milliseconds, used as the timer length. Example: total 1,800,000 and elapsed
        // 1,200,000 leave 600,000, so 600 seconds are passed to formatDateTime.
        long countTime = totalTime - boostTime;

        String dateTime = Tools.formatDateTime(countTime / 1000L);
        remainingTimeTv.setText(dateTime);

        // Initial progress percent, truncated by the int cast: 1,200,000 / 1,800,000 * 100 =
        // 66.67, shown as 66.
        int progressVal = (int) ((float) boostTime / (float) totalTime * 100);
        circleProgressBar.setProgress(progressVal);

        // Ticks every 1000 ms; each tick recomputes progress from the time left rather than
        // counting ticks.
        timer = new CountDownTimer(countTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                String dateTime = Tools.formatDateTime(millisUntilFinished / 1000L);

                // Elapsed time is total minus time left. Example: total 1,800,000 and 300,000 left
                // give 83.
                int progressVal = (int) ((float) (totalTime - millisUntilFinished) / (float) totalTime * 100);
                circleProgressBar.setProgress(progressVal);
                remainingTimeTv.setText(dateTime);
            }

            @Override
            public void onFinish() {
                // The replacement BoostInfo is built from the remaining count and duration only,
                // not the start date. It is stored before initUpgradeBoostView runs, so the
                // rebuild reads the updated state.
                BoostInfo info = new BoostInfo(boostInfo.getRemainingTimes(), boostInfo.getBoostDuration());
                AppUserManager.Instance().refreshUserBoostState(info);
                initUpgradeBoostView();
            }
        };

        // The timer is kept in the view's tag so that a later startDownTime call or onDestroy can
        // find and cancel it.
        circleProgressBar.setTag(timer);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lookup searches the activity's view hierarchy, so it finds a bar only while a
        // boosting card is attached; otherwise it is null and nothing is cancelled.
        CircleProgressBar circleProgressBar = super.findViewById(R.id.setting_boosting_item_progress_bar);
        if (circleProgressBar != null) {
            CountDownTimer timer = (CountDownTimer) circleProgressBar.getTag();
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * Card for a finished boost with uses left; its button opens the finish dialog with the
     * remaining count captured when the card was built.
     */
    private View getBoostFinishView(final BoostInfo boostInfo) {

        View finishBoostView = LayoutInflater.from(App.mContext).inflate(R.layout.setting_finish_boost_item, null);
        TextView countNumberTv = finishBoostView.findViewById(R.id.setting_finish_boost_item_number_tv);
        TextView countViewTv = finishBoostView.findViewById(R.id.setting_finish_boost_item_time_tv);
        View boostButton = finishBoostView.findViewById(R.id.setting_finish_boost_item_bt);

        String timeStr = boostInfo.getRemainingTimes() > 1 ? "TIMES" : "TIME";
        countViewTv.setText(timeStr);
        countNumberTv.setText(String.valueOf(boostInfo.getRemainingTimes()));

        boostButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                alertBoostFinishDialog(boostInfo.getRemainingTimes());
            }
        });

        return finishBoostView;
    }

    /**
     * Adds the dialog through a transaction. commitAllowingStateLoss avoids the exception a plain
     * commit throws after state is saved. setCancelable(false) runs before the commit, so back
     * presses and outside touches cannot dismiss the dialog.
     */
    private void alertBoostFinishDialog(int remainingTimes) {
        FragmentManager fm = super.getSupportFragmentManager();
        BoostFinishDialog boostFinishDialog = new BoostFinishDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("remainingTimes", remainingTimes);
        boostFinishDialog.setArguments(bundle);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(boostFinishDialog, "boostFinishDialog");
        boostFinishDialog.setCancelable(false);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Type 1 builds the VIP card and any other value builds the boost card visually, but the click
     * acts only on 1 or 2. Example: 1 opens the play screen, and 2 routes to the boost payment
     * page.
     */
    private View getUpgradeBoostView(final int type) {

        View itemBoostView = LayoutInflater.from(App.mContext).inflate(R.layout.setting_upgrade_boost_item, null);
        View upgradeBoostContentView = itemBoostView.findViewById(R.id.setting_upgrade_boost_item_content_view);
        ImageButton upgradeBoostButton = itemBoostView.findViewById(R.id.setting_upgrade_boost_item_ib);
        ImageView upgradeBoostLogo = itemBoostView.findViewById(R.id.setting_upgrade_boost_item_logo_iv);
        TextView upgradeBoostTitle = itemBoostView.findViewById(R.id.setting_upgrade_boost_item_title_tv);
        TextView upgradeBoostDesc = itemBoostView.findViewById(R.id.setting_upgrade_boost_item_desc_tv);

        upgradeBoostContentView.setBackgroundResource(type == 1 ? R.mipmap.setting_banner_vip_bg : R.mipmap.setting_banner_boost_bg);
        upgradeBoostLogo.setImageResource(type == 1 ? R.mipmap.setting_banner_vip : R.mipmap.setting_banner_boost);

        upgradeBoostDesc.setText(type == 1 ? "Got more privileges" : "To Boost & Get more matchs");
        upgradeBoostTitle.setText(type == 1 ? "Upgrade VIP" : "Skip The Line");

        upgradeBoostButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (type == 1) {
                    UIHelper.startPlayActivity("Me_upgrade_success", 0);
                } else if (type == 2) {
                    ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                }
            }
        });

        return itemBoostView;
    }

    @Override
    protected void initListener() {
        deleteAccountView.setOnClickListener(new ClickListener());
        blockListView.setOnClickListener(new ClickListener());
        signOutView.setOnClickListener(new ClickListener());
        privacyView.setOnClickListener(new ClickListener());
        termsView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {

        // Cancel is placed on the positive button and Confirm, greyed via HTML font color, on the
        // negative one. Confirm asks the presenter to disable the account, and findDataCallBack
        // exits the app when the reply tagged disableAccount succeeds.
        if (v.getId() == R.id.activity_setting_delete_account_tv) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lab_disable_your_account);
            builder.setMessage(R.string.lab_disable_account_desc);
            builder.setPositiveButton(R.string.lab_cancel, null);

            builder.setNegativeButton(Html.fromHtml("<font color='#c5c5c5'>" + super.getString(R.string.lab_confirm) + "</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.disableAccount(null);
                }
            });

            builder.show();

        } else if (v.getId() == R.id.activity_setting_block_list_tv) {
            ARouter.getInstance().build("/main/BlockedMembersActivity").navigation();
        } else if (v.getId() == R.id.activity_setting_sign_out_bt) {

            // The sign-out dialog cannot be dismissed by back or outside touch, so the user must
            // choose Cancel or Log out.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.want_to_log_out);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.lab_cancel, null);
            builder.setPositiveButton(R.string.lab_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((App) App.mContext).exitAppStartSplash();
                }
            });
            builder.show();

        } else if (v.getId() == R.id.activity_setting_privacy_tv) {

            // The row's own text becomes the page title. The WebInfo is serialized to JSON in the
            // webInfoJson query parameter of a custom-scheme link whose host is this app's process
            // name, and ACTION_VIEW resolves it to the activity registered for that link.
            String title = privacyView.getText().toString();
            String privacyUrl = "http://image.app.example/privacy.html";

            WebInfo webInfo = new WebInfo(title, privacyUrl);
            Uri uri = Uri.parse("torvolor://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb").appendPath("params").appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            super.startActivity(intent);

        } else if (v.getId() == R.id.activity_setting_terms_tv) {

            // Same link construction as the privacy row, carrying the terms title and page
            // address.
            String title = termsView.getText().toString();
            String termsUrl = "http://image.app.example/terms.html";

            WebInfo webInfo = new WebInfo(title, termsUrl);
            Uri uri = Uri.parse("torvolor://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb").appendPath("params").appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            super.startActivity(intent);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {

        // A reply counts as success only when isSuccess is true and the code is 200. Anything
        // else, including a success reply for another tag, shows a toast with
        // network_request_failed as the fallback text.
        if (result.isSuccess() && result.getCode() == 200) {

            if ("disableAccount".equals(result.getTag())) {
                ((App) App.mContext).exitAppStartSplash();
            }

        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
