/*
 * Drives a swipe-card screen. On view setup it binds views, puts the subclass adapter on the slide
 * panel and fills an upgrade banner. If location is on and permitted it asks the presenter for
 * recommendations; otherwise it shows the turn-location layout. setLoadingType switches the
 * overlay views between the MatchEnum states. Boost state comes from AppUserManager: while a boost
 * window runs, a CountDownTimer kept in the progress ring's tag updates the ring every two seconds
 * and redraws the boost state when it ends. Tab events delivered through EventBusManager clear the
 * cards and reload both cards and boost state.
 */
package com.elvirio.card.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.card.R;
import com.elvirio.card.adapter.CardAdapter;
import com.elvirio.card.presenter.CardPresenter;
import com.elvirio.card.service.MatchService;
import com.elvirio.card.view.CardSlidePanel;
import com.elvirio.library.BuildConfig;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.ViewBannerInfo;
import com.elvirio.library.fragment.BasePermissionMvpFragment;
import com.elvirio.library.fragment.NormalBaseFragment;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.AppViewBanner;
import com.elvirio.library.view.CircleProgressBar;
import com.elvirio.library.view.boost.BoostFinishDialog;
import com.elvirio.library.view.boost.BoostingDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fragment is itself the panel's CardSwitchListener, attached in initListener.
 */
public abstract class CardFragment extends BasePermissionMvpFragment<IBaseView, CardPresenter> implements IBaseView, CardSlidePanel.CardSwitchListener {

    private CircleProgressBar circleProgressBar;
    private LottieAnimationView matchLottieView;
    private LottieAnimationView boostLottieView;
    private Button emptyBt;
    private View turnLocBt, premiumBt, nextRoundBt;
    private View matchLoadingView, premiumView, turnLocView, nextRoundView;
    private AppViewBanner viewBanner;
    /**
     * Stays null until initViews runs, yet onEventMainThread calls onCardClear on it.
     */
    protected CardAdapter cardAdapter;
    protected CardSlidePanel cardSlidePanel;
    /**
     * Counts taps on the next-round button for the fragment's lifetime; only the first tap reloads
     * location-based recommendations.
     */
    private int aFewRounds = 0;

    /**
     * Built with the application context when the fragment is constructed, so it does not depend
     * on an attached activity.
     */
    protected Intent intent = new Intent(App.mContext, MatchService.class);

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so tab events reach onEventMainThread for the
        // whole life of the fragment instance, not just of its view.
        EventBusManager.Instance().register(this);
        Tools.statisticsEvent("Enter_foryou");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The boost countdown kept in the ring's tag stops with the view; initViews starts it again.
        CountDownTimer countDownTimer = (CountDownTimer) circleProgressBar.getTag();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    protected void initViews(View rootView) {
        matchLoadingView = rootView.findViewById(R.id.fragment_card_content_match_loading_view);
        premiumView = rootView.findViewById(R.id.fragment_card_content_match_premium_layout);
        turnLocView = rootView.findViewById(R.id.fragment_card_content_turn_location_layout);
        nextRoundView = rootView.findViewById(R.id.fragment_card_content_next_round_layout);

        cardSlidePanel = rootView.findViewById(R.id.fragment_card_content_card_panel_view);
        turnLocBt = rootView.findViewById(R.id.fragment_card_content_turn_location_bt);
        nextRoundBt = rootView.findViewById(R.id.fragment_card_content_next_round_bt);
        boostLottieView = rootView.findViewById(R.id.fragment_card_boos_lottie_view);
        matchLottieView = rootView.findViewById(R.id.fragment_card_content_match_lv);
        circleProgressBar = rootView.findViewById(R.id.fragment_card_progress_bar);
        viewBanner = rootView.findViewById(R.id.fragment_card_content_banner_view);
        premiumBt = rootView.findViewById(R.id.fragment_card_content_premium_go_bt);
        // Assigns the field and the panel's adapter in one step, before anything below can reload
        // cards.
        cardSlidePanel.setAdapter(cardAdapter = getCardAdapter());
        emptyBt = rootView.findViewById(R.id.fragment_card_content_empty_bt);
        TextView headerTv = rootView.findViewById(R.id.header_layout_content_tv);

        // Html.fromHtml turns markup in the string resource into styled text on the button.
        emptyBt.setText(Html.fromHtml(UIHelper.getString(R.string.lab_empty_card_des)));
        initViewBanner(viewBanner, findViewBannerInfos());
        headerTv.setText(R.string.lab_for_you);
        // Runs only after every view above is found, because setLoadingType touches the overlay
        // views and initBoostStatus touches the ring and boost animation.
        requestLocationData();
        initBoostStatus();
        initListener();
        // Checked after initBoostStatus, so hiding the boost ring and button overrides any VISIBLE
        // that call set.
        if (BuildConfig.TRY_OUT_STATE) {
            circleProgressBar.setVisibility(View.GONE);
            boostLottieView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        boostLottieView.setOnClickListener(new NormalBaseFragment.ClickListener());
        nextRoundBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        premiumBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        turnLocBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        emptyBt.setOnClickListener(new NormalBaseFragment.ClickListener());
        cardSlidePanel.setCardSwitchListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        // All five views share ClickListener instances that end here, so the action is chosen by
        // view id.
        if (v.getId() == R.id.fragment_card_content_turn_location_bt) {
            requestLocationData();
        } else if (v.getId() == R.id.fragment_card_content_premium_go_bt) {
            UIHelper.startPlayActivity("Card_upgrade_success", 0);
        } else if (v.getId() == R.id.fragment_card_content_empty_bt) {
            requestLocationData();
        } else if (v.getId() == R.id.fragment_card_content_next_round_bt) {
            aFewRounds++;
            if (aFewRounds == 1) {
                // After the first tap, every later tap calls the presenter with the signed-in
                // user's id and true instead.
                requestLocationData();
            } else {
                BasicInfo basicInfo = AppUserManager.Instance().getUserInfo();
                String accountId = basicInfo.getUserId();
                mPresenter.findUserDetail(accountId, true);
            }
        } else if (v.getId() == R.id.fragment_card_boos_lottie_view) {
            BoostInfo boostInfo = AppUserManager.Instance().getBoostInfo();
            // A stored start date means a boost may still be running, so the elapsed time is
            // compared with the boost duration.
            if (boostInfo != null && !StringUtils.isEmpty(boostInfo.getBoostStartDate())) {
                long boostStartTime = Tools.getDate(boostInfo.getBoostStartDate(), "MM-dd-yyyy HH:mm:ss").getTime();
                // Formatting and re-parsing with the same pattern drops milliseconds, so the
                // current time has the same one-second precision as the stored start date.
                Date currentDate = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss");
                long currentTimeStamp = currentDate.getTime();
                long differTime = currentTimeStamp - boostStartTime;
                // The duration is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms, so a boost
                // started 10 minutes ago (600,000 ms) is still active.
                if (differTime < boostInfo.getBoostDuration() * 60 * 1000) {
                    FragmentManager fragmentManager = super.getChildFragmentManager();
                    BoostingDialog dialog = new BoostingDialog();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(dialog, "boostingDialog");
                    dialog.setCancelable(false);
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // saved its state; such a transaction is not restored later.
                    transaction.commitAllowingStateLoss();
                } else if (boostInfo.getRemainingTimes() > 0) {
                    alertBoostFinishDialog(boostInfo.getRemainingTimes());
                } else {
                    ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                }
            } else {
                // Without a start date, no boost is treated as running, so only the remaining
                // count decides.
                if (boostInfo != null && boostInfo.getRemainingTimes() > 0) {
                    alertBoostFinishDialog(boostInfo.getRemainingTimes());
                } else {
                    ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                }
            }
        }
    }

    private void alertBoostFinishDialog(int remainingTimes) {
        FragmentManager fragmentManager = super.getChildFragmentManager();
        BoostFinishDialog boostFinishDialog = new BoostFinishDialog();
        Bundle bundle = new Bundle();
        // The dialog reads the count from its arguments under the key "remainingTimes".
        bundle.putInt("remainingTimes", remainingTimes);
        boostFinishDialog.setArguments(bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(boostFinishDialog, "boostFinishDialog");
        boostFinishDialog.setCancelable(false);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void requestLocationData() {
        // The branches are: location on and permitted shows Loading and requests cards; location
        // on but not permitted shows MissingPermissions and asks for permission; location off
        // opens the GPS dialog.
        if (UIHelper.isLocationEnabled(App.mContext)) {
            String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, locationPermissions)) {
                setLoadingType(MatchEnum.Loading);
                mPresenter.recommendCards();
            } else {
                setLoadingType(MatchEnum.MissingPermissions);
                // PERMISSION_REQUEST_LOCATION_CODE is reused for the permission request, the location
                // settings result and the denied callback.
                requestPermission(PERMISSION_REQUEST_LOCATION_CODE);
            }
        } else {
            // The dialog is non-blocking, so the state switches to MissingPermissions at once,
            // whatever the user later chooses.
            goToStartLocation();
            setLoadingType(MatchEnum.MissingPermissions);
        }
    }

    private void goToStartLocation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setMessage(R.string.location_open_gps_tips);
        dialog.setPositiveButton(R.string.lab_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings screen is started for a result with the same request code that the
                // permission flow uses.
                startActivityForResult(locationIntent, PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        dialog.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancelling is reported as a denied rationale for the location code.
                onRationaleDenied(PERMISSION_REQUEST_LOCATION_CODE);
            }
        });
        // Skips the dialog once the fragment is detached from its activity.
        if (!isDetached()) {
            dialog.show();
        }
    }

    @Override
    public CardPresenter createPresenter() {
        return new CardPresenter();
    }

    public void onEventMainThread(@NonNull MainTabType type) {
        // Only the All and Card tabs reset this screen. The cards are cleared first so stale ones
        // are gone while the new request loads.
        if (type == MainTabType.All || type == MainTabType.Card) {
            cardAdapter.onCardClear();
            requestLocationData();
            initBoostStatus();
        }
    }

    private void initBoostStatus() {
        BoostInfo boostInfo = AppUserManager.Instance().getBoostInfo();
        // Any of a missing BoostInfo, an empty start date or an elapsed window leads to the idle
        // icon with the ring hidden and the animation stopped.
        if (boostInfo != null && !StringUtils.isEmpty(boostInfo.getBoostStartDate())) {
            String boostStartDate = boostInfo.getBoostStartDate();
            Date currentTime = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss");
            long startTimeStamp = Tools.getDate(boostStartDate, "MM-dd-yyyy HH:mm:ss").getTime();
            long currentTimeStamp = currentTime.getTime();
            long differTime = currentTimeStamp - startTimeStamp;
            if (differTime < boostInfo.getBoostDuration() * 60 * 1000) {
                // The active look plays a Lottie animation from the asset folder and JSON file and
                // shows the progress ring.
                boostLottieView.setImageAssetsFolder("images-card-boost");
                boostLottieView.setAnimation("card-boost.json");
                circleProgressBar.setVisibility(View.VISIBLE);
                // The timer is started before the animation begins playing.
                startDownTime(startTimeStamp, boostInfo);
                boostLottieView.playAnimation();
            } else {
                boostLottieView.setImageResource(R.mipmap.home_boost_nor);
                circleProgressBar.setVisibility(View.GONE);
                boostLottieView.cancelAnimation();
            }
        } else {
            boostLottieView.setImageResource(R.mipmap.home_boost_nor);
            circleProgressBar.setVisibility(View.GONE);
            boostLottieView.cancelAnimation();
        }
    }

    private void startDownTime(long startTimeStamp, final BoostInfo boostInfo) {
        // At most one timer lives in the tag. Cancelling the old one keeps repeated
        // initBoostStatus calls, such as from tab events, from stacking timers.
        CountDownTimer countDownTimer = (CountDownTimer) circleProgressBar.getTag();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Date currentDate = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss");
        long currentTimeStamp = currentDate.getTime();
        final long totalTime = boostInfo.getBoostDuration() * 60 * 1000;
        // Float arithmetic keeps the fraction: 900,000 elapsed of 1,800,000 gives 0.5, so progress
        // 50. The int cast truncates, so 49.9 becomes 49.
        float curProgress = currentTimeStamp - startTimeStamp;
        circleProgressBar.setProgress((int) ((curProgress / totalTime) * 100));

        // Counts down only the time left in the window and ticks every 2000 ms.
        countDownTimer = new CountDownTimer(totalTime - (currentTimeStamp - startTimeStamp), 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is the remaining time, so total minus remaining is the
                // elapsed time since the boost started.
                long differTime = totalTime - millisUntilFinished;
                float curProgress = differTime;
                circleProgressBar.setProgress((int) ((curProgress / totalTime) * 100));
            }

            @Override
            public void onFinish() {
                // Stores a BoostInfo built from only the remaining count and duration.
                // initBoostStatus then re-reads it and redraws the button.
                BoostInfo finishBoostInfo = new BoostInfo(boostInfo.getRemainingTimes(), boostInfo.getBoostDuration());
                AppUserManager.Instance().refreshUserBoostState(finishBoostInfo);
                initBoostStatus();
            }
        };
        circleProgressBar.setTag(countDownTimer);
        countDownTimer.start();
    }

    /**
     * Called once in initViews; its result becomes both cardAdapter and the panel's adapter.
     */
    protected abstract CardAdapter getCardAdapter();

    private List<ViewBannerInfo> findViewBannerInfos() {
        // Five fixed entries, each with an icon resource, a title and a description, in display
        // order.
        List<ViewBannerInfo> list = new ArrayList<>();
        list.add(new ViewBannerInfo(R.mipmap.getvip_list_message, "Send Unlimited Messages", "Message anyone you like"));
        list.add(new ViewBannerInfo(R.mipmap.getvip_list_like, "See Who liked you", "Check out who liked you and start chatting"));
        list.add(new ViewBannerInfo(R.mipmap.getvip_list_search, "Fine Tune your search", "Search people by location, ethnicity and more"));
        list.add(new ViewBannerInfo(R.mipmap.getvip_list_exposure, "Get 10x The Exposure", "Have more potential likes and messages"));
        list.add(new ViewBannerInfo(R.mipmap.getvip_list_badge, "Premium Member Badge", "Show your VIP privilege in your profile"));
        return list;
    }

    private void initViewBanner(AppViewBanner viewBanner, List<ViewBannerInfo> viewBannerInfos) {
        viewBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        viewBanner.setBannerAnimation(Transformer.Default);
        viewBanner.setViewResultListener(new AppViewBanner.ViewResultListener<ViewBannerInfo>() {
            @Override
            public View getViewResult(ViewBannerInfo bannerItem) {
                // Inflated with a null parent, so layout parameters declared on the item's root
                // view are not applied.
                View view = LayoutInflater.from(App.mContext).inflate(R.layout.view_upgrade_banner_item, null);
                TextView titleTv = view.findViewById(R.id.view_upgrade_banner_item_title_tv);
                TextView descTv = view.findViewById(R.id.view_upgrade_banner_item_desc_tv);
                titleTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, bannerItem.getResId(), 0, 0);
                titleTv.setText(bannerItem.getTitle());
                descTv.setText(bannerItem.getDesc());
                return view;
            }
        });
        viewBanner.isAutoPlay(true);
        // Auto-play moves to the next page every 3000 ms.
        viewBanner.setDelayTime(3000);
        viewBanner.setIndicatorGravity(BannerConfig.CENTER);
        viewBanner.setBanners(viewBannerInfos);
        // start is called last, after the style, view factory, timing and data are all set.
        viewBanner.start();
    }

    /**
     * Each state shows at most one of the overlay views and hides the rest. Only Loading plays the
     * match animation; every other state stops it.
     */
    public void setLoadingType(MatchEnum loadingMatchType) {
        if (loadingMatchType == MatchEnum.Loading) {
            matchLottieView.playAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.VISIBLE);
        } else if (loadingMatchType == MatchEnum.Failed || loadingMatchType == MatchEnum.Empty) {
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.VISIBLE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (loadingMatchType == MatchEnum.MissingPermissions) {
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            turnLocView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (loadingMatchType == MatchEnum.RequestCap) {
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            premiumView.setVisibility(View.VISIBLE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (loadingMatchType == MatchEnum.Complete) {
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
        } else if (loadingMatchType == MatchEnum.NextRound) {
            matchLottieView.cancelAnimation();
            emptyBt.setVisibility(View.GONE);
            turnLocView.setVisibility(View.GONE);
            premiumView.setVisibility(View.GONE);
            matchLoadingView.setVisibility(View.GONE);
            nextRoundView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Values for setLoadingType; Failed and Empty produce the same screen, with the empty button
     * shown.
     */
    public enum MatchEnum {
        /**
         * 匹配状态
         */
        Loading,
        NextRound,
        MissingPermissions,
        Failed,
        Empty,
        RequestCap,
        /**
         * 匹配完成
         */
        Complete
    }

}
