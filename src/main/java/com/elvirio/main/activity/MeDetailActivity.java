/*
 * Shows the signed-in user's profile: coin balance, nickname with age, avatar, location, and an
 * auto-rotating banner chosen by the user's VIP and boost status. initViews binds the views, asks
 * the presenter for fresh user data and, in the same pass, renders from the values already cached
 * in AppUserManager through initBasicView. onRestart and the main-thread event handler ask the
 * presenter again. Banner items are built one at a time by a ViewResultListener, and their buttons
 * open pay screens or boost dialogs through ARouter. Subclasses supply getCoins, whose value is
 * passed to the coins pay screen.
 */
package com.elvirio.main.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.ViewBannerInfo;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.AppViewBanner;
import com.elvirio.library.view.boost.BoostFinishDialog;
import com.elvirio.library.view.boost.BoostingDialog;
import com.elvirio.main.R;
import com.elvirio.main.presenter.MainPresenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * description: 我的详细页面
 */
public abstract class MeDetailActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    /**
     * These views are looked up in initViews; initBasicView and initListener dereference them
     * without null checks, so both must run after initViews.
     */
    private View preferencesView;
    private View rechargeView;
    private TextView coinsTv;
    private View feedbackView;
    private View settingView;
    private AppViewBanner appViewBanner;
    private View editView;
    private TextView nickNameTv;
    private ImageView avatarIv;
    private TextView addressTv;
    private View backView;

    /**
     * Sets the layout that holds every id looked up in initViews.
     */
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_me_detail);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        // Records an analytics event each time the views are initialised, that is, once per
        // activity instance.
        Tools.statisticsEvent("Click_myprofile");
        preferencesView = super.findViewById(R.id.activity_me_detail_preferences_view);
        rechargeView = super.findViewById(R.id.activity_me_detail_recharge_coins_view);
        coinsTv = super.findViewById(R.id.activity_me_detail_recharge_coins_tv);
        feedbackView = super.findViewById(R.id.activity_me_detail_feedback_view);
        settingView = super.findViewById(R.id.activity_me_detail_setting_view);
        appViewBanner = super.findViewById(R.id.activity_me_detail_banner_view);
        editView = super.findViewById(R.id.activity_me_detail_edit_avatar_ib);
        nickNameTv = super.findViewById(R.id.activity_me_detail_nick_name_tv);
        avatarIv = super.findViewById(R.id.activity_me_detail_user_avatar_iv);
        addressTv = super.findViewById(R.id.activity_me_detail_address_tv);
        backView = super.findViewById(R.id.activity_me_detail_back_view);

        // Requests the latest user from the server, while the next line fills the screen at once
        // from the cached user and coin values.
        mPresenter.findWholeUser(true);
        initBasicView(AppUserManager.Instance().coins());
    }


    /**
     * Runs when the user comes back to this screen, for example after a pay screen, so balances
     * and status are reloaded; it passes false where initViews passes true.
     */
    @Override
    protected void onRestart() {
        // 重新获取服务器最新数据
        mPresenter.findWholeUser(false);
        super.onRestart();
    }

    /**
     * The coins argument fills the coin label and also decides whether a "Get coins" banner is
     * added in the VIP-only and boosted-only branches; every other value comes from
     * AppUserManager's cached user.
     */
    protected void initBasicView(int coins) {
        coinsTv.setText(UIHelper.getString(R.string.lab_coins_my, coins));
        BasicInfo basicInfo = AppUserManager.Instance().getUserInfo();
        // The age is derived from the stored birthday, so the label reads like "Anna, 27".
        int age = Tools.getAgeByBirth(basicInfo.getBirthday());
        nickNameTv.setText(basicInfo.getNickName() + ", " + age);
        int placeholderId = Tools.getUserGenderAvatarBigImg(basicInfo.getGender());
        // The 10 dp corner radius is converted to pixels; the placeholder comes from the gender
        // and is shown while the image loads.
        RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(10.0F));
        String location = UIHelper.getLocationParallelStr(basicInfo.getCountryName(), basicInfo.getStateName(), basicInfo.getCityName());
        RequestOptions options = new RequestOptions().placeholder(placeholderId).transform(roundedCorners,
                new CenterCrop());
        // Glide is given the application context, so this request follows the application's
        // lifecycle rather than this activity's.
        Glide.with(App.mContext).load(basicInfo.getCropUrl(150)).apply(options).into(avatarIv);
        boolean boosted = AppUserManager.Instance().isBoostFlag();
        // When the build flag is on, the user is always treated as boosted, whatever the server
        // reported.
        if (BuildConfig.TRY_OUT_STATE) {
            boosted = true;
        }
        boolean vip = AppUserManager.Instance().isVipFlag();

        addressTv.setText(location);
        // Four cases by status. VIP and boosted gets the combined badge and the five static perk
        // slides with no buttons. VIP only gets the boost slide, plus the coins slide when coins <
        // 100: 80 coins gives two slides, 150 gives one. Boosted only works the same way with the
        // VIP slide. Neither gets all three slides with no badge.
        if (boosted && vip) {
            nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_boost, 0);
            initUpgradeViewBanner(appViewBanner, findViewBannerInfos());
        } else if (vip) {
            List<ViewBannerInfo> bannerInfos = new ArrayList<>();
            bannerInfos.add(new ViewBannerInfo(R.mipmap.me_banner_boost, "Skip The Line", "To Boost & Get more matchs"));
            if (coins < 100) {
                bannerInfos.add(new ViewBannerInfo(R.mipmap.me_banner_coins, "Get coins", "Video chat is more directly"));
            }

            nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip, 0);
            initPlayViewBanner(appViewBanner, bannerInfos);
        } else if (boosted) {
            List<ViewBannerInfo> bannerInfos = new ArrayList<>();
            bannerInfos.add(new ViewBannerInfo(R.mipmap.me_banner_vip, "Upgrade VIP", "Become VIP, Got more privileges"));
            if (coins < 100) {
                bannerInfos.add(new ViewBannerInfo(R.mipmap.me_banner_coins, "Get coins", "Video chat is more directly"));
            }
            nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_boost, 0);
            initPlayViewBanner(appViewBanner, bannerInfos);
        } else {
            List<ViewBannerInfo> bannerInfos = new ArrayList<>();
            bannerInfos.add(new ViewBannerInfo(R.mipmap.me_banner_vip, "Upgrade VIP", "Become VIP, Got more privileges"));
            bannerInfos.add(new ViewBannerInfo(R.mipmap.me_banner_boost, "Skip The Line", "To Boost & Get more matchs"));
            bannerInfos.add(new ViewBannerInfo(R.mipmap.me_banner_coins, "Get coins", "Video chat is more directly"));
            initPlayViewBanner(appViewBanner, bannerInfos);
        }
    }

    /**
     * Builds action banners with circle indicators and auto-play every 3000 ms. Each slide is
     * inflated when the banner asks the listener for it, and start is called only after the
     * listener and the list are set.
     */
    private void initPlayViewBanner(AppViewBanner appViewBanner, List<ViewBannerInfo> viewBannerInfos) {
        // 加载banner
        appViewBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        appViewBanner.setBannerAnimation(Transformer.Default);
        appViewBanner.setViewResultListener(new AppViewBanner.ViewResultListener<ViewBannerInfo>() {
            @Override
            public View getViewResult(ViewBannerInfo viewBannerInfo) {
                // Inflating with a null parent means the layout_* attributes on the item's root
                // element are ignored.
                View playBannerItemView = LayoutInflater.from(App.mContext).inflate(R.layout.view_play_banner_item, null);
                ImageButton operateIb = playBannerItemView.findViewById(R.id.view_play_banner_item_operate_view);
                TextView titleTv = playBannerItemView.findViewById(R.id.view_play_banner_item_title_tv);
                TextView descTv = playBannerItemView.findViewById(R.id.view_play_banner_item_desc_tv);
                // The title text drives both the button style and the click action, so titles must
                // match the literals used in initBasicView exactly; any other title falls through
                // to the boost style and action.
                int rippleBg = "Upgrade VIP".equals(viewBannerInfo.getTitle()) ? R.drawable.android_theme_ripple_circle_style :
                        "Get coins".equals(viewBannerInfo.getTitle()) ? R.drawable.android_coins_ripple_circle_style :
                                R.drawable.android_boost_ripple_circle_style;
                operateIb.setBackgroundResource(rippleBg);
                operateIb.setImageResource(viewBannerInfo.getResId());
                titleTv.setText(viewBannerInfo.getTitle());
                descTv.setText(viewBannerInfo.getDesc());

                // 跳转到对应的充值界面
                operateIb.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // The title is checked again when clicked, using the same three-way split
                        // as the style choice above.
                        if ("Upgrade VIP".equals(viewBannerInfo.getTitle())) {
                            UIHelper.startPlayActivity("Me_upgrade_success", 0);
                        } else if ("Get coins".equals(viewBannerInfo.getTitle())) {
                            Bundle bundle = new Bundle();
                            // The balance sent to the pay screen comes from the subclass's
                            // getCoins, not from the coins argument of initBasicView, and it is
                            // sent as a string.
                            bundle.putString("coins", String.valueOf(getCoins()));
                            ARouter.getInstance().build("/pay/CoinsPayActivity").with(bundle).navigation();
                        } else {
                            // Boost button flow: with no boost info, the user goes to the boost
                            // pay screen. With a start date inside the boost window, a "boosting"
                            // dialog is shown. Otherwise a finish dialog appears when uses remain,
                            // or the pay screen when none do.
                            BoostInfo boostInfo = AppUserManager.Instance().getBoostInfo();
                            if (boostInfo != null) {
                                if (!StringUtils.isEmpty(boostInfo.getBoostStartDate())) {
                                    long boostStartDateLong = Tools.getDate(boostInfo.getBoostStartDate(), "MM-dd-yyyy HH:mm:ss").getTime();
                                    // The current time is formatted and re-parsed with the same
                                    // pattern as the start date, so both values pass through
                                    // identical parsing before they are compared.
                                    long now = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss").getTime();
                                    // The duration is treated as minutes: 30 gives 1,800,000 ms. A
                                    // boost started 10 minutes ago is still running and shows the
                                    // boosting dialog; one started 40 minutes ago goes to the else
                                    // branch.
                                    if (now - boostStartDateLong < boostInfo.getBoostDuration() * 60 * 1000) {
                                        FragmentManager fragmentManager = MeDetailActivity.this.getSupportFragmentManager();
                                        BoostingDialog boostingDialog = new BoostingDialog();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.add(boostingDialog, "boostingDialog");
                                        // Made non-cancelable so back presses and outside taps do
                                        // not dismiss the dialog.
                                        boostingDialog.setCancelable(false);
                                        // commitAllowingStateLoss lets the dialog be added even
                                        // after the activity saved its state, at the cost that it
                                        // may not be restored afterwards.
                                        fragmentTransaction.commitAllowingStateLoss();
                                    } else {
                                        int remainingTimes = boostInfo.getRemainingTimes();
                                        if (remainingTimes > 0) {
                                            alertBoostFinishDialog(remainingTimes);
                                        } else {
                                            ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                                        }
                                    }
                                } else {
                                    // A missing start date is handled the same as an expired
                                    // boost: finish dialog if uses remain, otherwise the pay
                                    // screen.
                                    int remainingTimes = boostInfo.getRemainingTimes();
                                    if (remainingTimes > 0) {
                                        alertBoostFinishDialog(remainingTimes);
                                    } else {
                                        ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                                    }
                                }

                            } else {
                                ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                            }
                        }
                    }
                });
                return playBannerItemView;
            }

            /**
             * 弹出 boost 结束弹框
             */
            private void alertBoostFinishDialog(int remainingTimes) {
                // The remaining count travels in the fragment arguments under the "remainingTimes"
                // key; like the boosting dialog, it cannot be dismissed and is committed allowing
                // state loss.
                FragmentManager fragmentManager = MeDetailActivity.this.getSupportFragmentManager();
                BoostFinishDialog boostFinishDialog = new BoostFinishDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("remainingTimes", remainingTimes);
                boostFinishDialog.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(boostFinishDialog, "boostFinishDialog");
                boostFinishDialog.setCancelable(false);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        appViewBanner.isAutoPlay(true);
        appViewBanner.setDelayTime(3000);
        appViewBanner.setIndicatorGravity(BannerConfig.CENTER);
        appViewBanner.setBanners(viewBannerInfos);
        appViewBanner.start();
    }

    /**
     * Same timing and indicator setup as initPlayViewBanner, but each slide only shows a title and
     * description, with no button or click handling.
     */
    private void initUpgradeViewBanner(AppViewBanner appViewBanner, List<ViewBannerInfo> viewBannerInfos) {
        // 加载banner
        appViewBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        appViewBanner.setBannerAnimation(Transformer.Default);
        appViewBanner.setViewResultListener(new AppViewBanner.ViewResultListener<ViewBannerInfo>() {
            @Override
            public View getViewResult(ViewBannerInfo viewBannerInfo) {
                View upgradeBannerItemView = LayoutInflater.from(App.mContext).inflate(R.layout.view_upgrade_banner_item, null);
                TextView titleTv = upgradeBannerItemView.findViewById(R.id.view_upgrade_banner_item_title_tv);
                TextView descTv = upgradeBannerItemView.findViewById(R.id.view_upgrade_banner_item_desc_tv);
                titleTv.setText(viewBannerInfo.getTitle());
                descTv.setText(viewBannerInfo.getDesc());
                return upgradeBannerItemView;
            }
        });
        appViewBanner.isAutoPlay(true);
        appViewBanner.setDelayTime(3000);
        appViewBanner.setIndicatorGravity(BannerConfig.CENTER);
        appViewBanner.setBanners(viewBannerInfos);
        appViewBanner.start();
    }

    /**
     * The five fixed perk slides, used only when the user is both VIP and boosted.
     */
    private List<ViewBannerInfo> findViewBannerInfos() {
        List<ViewBannerInfo> viewBannerInfos = new ArrayList<>();
        viewBannerInfos.add(new ViewBannerInfo(R.mipmap.getvip_list_message, "Send Unlimited Messages", "Message anyone you like"));
        viewBannerInfos.add(new ViewBannerInfo(R.mipmap.getvip_list_like, "See Who liked you", "Check out who liked you and start chatting"));
        viewBannerInfos.add(new ViewBannerInfo(R.mipmap.getvip_list_search, "Fine Tune your search", "Search people by location, ethnicity and more"));
        viewBannerInfos.add(new ViewBannerInfo(R.mipmap.getvip_list_exposure, "Get 10x The Exposure", "Have more potential likes and messages"));
        viewBannerInfos.add(new ViewBannerInfo(R.mipmap.getvip_list_badge, "Premium Member Badge", "Show your VIP privilege in your profile"));
        return viewBannerInfos;
    }

    /**
     * Each view gets its own BaseActivity.ClickListener; the ids handled by onDelayClick decide
     * what a tap does.
     */
    @Override
    protected void initListener() {
        preferencesView.setOnClickListener(new BaseActivity.ClickListener());
        rechargeView.setOnClickListener(new BaseActivity.ClickListener());
        feedbackView.setOnClickListener(new BaseActivity.ClickListener());
        settingView.setOnClickListener(new BaseActivity.ClickListener());
        backView.setOnClickListener(new BaseActivity.ClickListener());
        editView.setOnClickListener(new BaseActivity.ClickListener());
    }

    /**
     * Dispatches by view id; an id with no branch here does nothing.
     */
    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_me_detail_back_view) {
            super.finish();
        } else if (v.getId() == R.id.activity_me_detail_preferences_view) {
            ARouter.getInstance().build("/app/PreferencesActivity").navigation();
        } else if (v.getId() == R.id.activity_me_detail_recharge_coins_view) {
            Bundle bundle = new Bundle();
            bundle.putString("coins", String.valueOf(getCoins()));
            ARouter.getInstance().build("/pay/CoinsPayActivity").with(bundle).navigation();
        } else if (v.getId() == R.id.activity_me_detail_feedback_view) {
            ARouter.getInstance().build("/main/FeedbackActivity").navigation();
        } else if (v.getId() == R.id.activity_me_detail_setting_view) {
            ARouter.getInstance().build("/main/SettingActivity").navigation();
        }
    }

    /**
     * Supplies the balance handed to the coins pay screen from both the recharge row and the
     * banner.
     */
    protected abstract int getCoins();

    /**
     * Animation pair for opening: right-in and right-out resources.
     */
    @Override
    public void openOverridePending() {
        super.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
    }

    /**
     * Animation pair for closing: left-in and left-out resources.
     */
    @Override
    public void closeOverridePending() {
        super.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
    }

    /////////////////////////////     主线程EventBus发布事件         /////////////////////////////////
    @SuppressWarnings("unused")
    public void onEventMainThread(@NonNull MainTabType mainTabType) {
        // Reloads the user when a Me or All tab event arrives on the main thread; every other tab
        // type is ignored.
        if (mainTabType == MainTabType.Me || mainTabType == MainTabType.All) {
            // 重新获取服务器最新数据
            mPresenter.findWholeUser(true);
        }
    }
}
