/*
 * Shows the state of the user's current boost, using the BoostInfo kept in AppUserManager.
 * initBoostStatus uses the stored start date and duration to decide whether the boost is still
 * running. If it is, startDownTime runs a one-second CountDownTimer that updates the
 * remaining-time text and the circular progress. When the timer finishes, it writes back a reduced
 * BoostInfo and calls initBoostStatus again. The timer is kept in the progress bar's tag so that a
 * new start or onDestroyView can cancel it. VIP users see a rotating feature banner; other users
 * see a get-VIP entry.
 */
package com.elvirio.library.view.boost;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.ViewBannerInfo;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.AppViewBanner;
import com.elvirio.library.view.CircleProgressBar;
import com.airbnb.lottie.LottieAnimationView;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoostingDialog extends DialogFragment {

	/**
	 * Shared by initBoostStatus, startDownTime and onDestroyView; its view tag holds the running
	 * CountDownTimer.
	 */
	private CircleProgressBar circleProgressBar;
	/**
	 * Shows either the countdown text or the boost-finished message.
	 */
	private TextView downTimeTv;
	/**
	 * Plays the boosting animation while the boost runs and shows a static icon otherwise.
	 */
	private LottieAnimationView boostLottieView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_General_Select);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_boosting, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();
		AppViewBanner vipBanner = view.findViewById(R.id.dialog_boosting_vip_banner_view);
		boostLottieView = view.findViewById(R.id.dialog_boosting_boos_lottie_view);
		circleProgressBar = view.findViewById(R.id.dialog_boosting_progress_bar);
		View getVipLayout = view.findViewById(R.id.dialog_boosting_get_vip_layout);
		downTimeTv = view.findViewById(R.id.dialog_boosting_down_time_tv);
		View getVipView = view.findViewById(R.id.dialog_boosting_get_vip_view);
		TextView closeTv = view.findViewById(R.id.dialog_boosting_close_tv);
		View closeView = view.findViewById(R.id.dialog_boosting_close_view);

		boolean vipFlag = AppUserManager.Instance().isVipFlag();

		// This must run after the fields above are assigned, because initBoostStatus and the timer
		// it starts write to them.
		initBoostStatus();

		// VIP users get the five-entry feature banner and no upgrade entry; everyone else gets the
		// upgrade entry and no banner.
		if (vipFlag) {
			getVipLayout.setVisibility(View.GONE);
			initViewBanner(vipBanner, findViewBannerInfos());
		} else {
			vipBanner.setVisibility(View.GONE);
		}

		getVipView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				dismissAllowingStateLoss();
				UIHelper.startPlayActivity("Boost_alert_upgrade_success", 0);
			}
		});
		closeView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		closeTv.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				dismissAllowingStateLoss();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The countdown kept in the progress bar's tag stops with the dialog.
		CountDownTimer countDownTimer = (CountDownTimer) circleProgressBar.getTag();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroyView();
	}

	private void initBoostStatus() {
		BoostInfo boostInfo = AppUserManager.Instance().getBoostInfo();
		if (boostInfo != null &&
				!StringUtils.isEmpty(boostInfo.getBoostStartDate())) {
			String boostStartDate = boostInfo.getBoostStartDate();

			// Now is formatted and parsed with the same pattern as boostStartDate, so both times
			// go through the same conversion before they are subtracted.
			Date systemDate = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss");
			long systemTimeMillis = systemDate.getTime();
			Date boostDate = Tools.getDate(boostStartDate, "MM-dd-yyyy HH:mm:ss");
			long boostTimeMillis = boostDate.getTime();

			long elapsedMillis = systemTimeMillis - boostTimeMillis;
			// Converts minutes to milliseconds; a 30-minute boost gives 1,800,000.
			int duration = boostInfo.getBoostDuration() * 60 * 1000;
			// Example: a boost started 10 minutes ago with a 30-minute duration gives 600,000 <
			// 1,800,000, so it is still running. A start date later than now gives a negative
			// elapsed time, which also counts as running.
			if (elapsedMillis < duration) {
				boostLottieView.setImageAssetsFolder("images-boosting-alert");
				boostLottieView.setAnimation("boosting-alert.json");
                startDownTime(boostTimeMillis, boostInfo);
				boostLottieView.playAnimation();
			} else {
				boostLottieView.setImageResource(R.mipmap.home_alert_supericon);
				downTimeTv.setText(R.string.lab_boost_was_success);
				circleProgressBar.setVisibility(View.GONE);
                boostLottieView.cancelAnimation();
			}
		} else {
			boostLottieView.setImageResource(R.mipmap.home_alert_supericon);
			downTimeTv.setText(R.string.lab_boost_was_success);
			circleProgressBar.setVisibility(View.GONE);
			boostLottieView.cancelAnimation();
		}
	}

	private void startDownTime(long boostTimeMillis, BoostInfo boostInfo) {
		// Any earlier timer kept in the tag is cancelled first, so two timers never update the
		// same views.
		CountDownTimer countDownTimer = (CountDownTimer) circleProgressBar.getTag();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		Date systemDate = Tools.getDate(Tools.getDateStr(new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss");
		long systemTimeMillis = systemDate.getTime();
		// Recomputed from a fresh now. For 30 minutes with 10 elapsed, progress is 600,000 /
		// 1,800,000 * 100 = 33 after the cast truncates, and the timer runs for 1,200,000 ms.
		long totalMillis = boostInfo.getBoostDuration() * 60 * 1000;
		long elapsedMillis = systemTimeMillis - boostTimeMillis;
		circleProgressBar.setProgress((int) ((elapsedMillis * 1.0f / totalMillis) * 100));
		final CountDownTimer timer = new CountDownTimer(totalMillis - elapsedMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The whole seconds left go to Tools.formatDateTime, and progress rises toward 100
				// as millisUntilFinished falls.
				String timeStr = Tools.formatDateTime(millisUntilFinished / 1000);
				downTimeTv.setText(timeStr + " Remaining");
				circleProgressBar.setProgress((int) (((totalMillis - millisUntilFinished) * 1.0f / totalMillis) * 100));
			}

			@Override
			public void onFinish() {
				// Writes back a BoostInfo built from only the remaining times and the duration,
				// then rebuilds the view from whatever state the store now holds.
				BoostInfo lastBoostInfo = new BoostInfo(boostInfo.getRemainingTimes(), boostInfo.getBoostDuration());
 				AppUserManager.Instance().refreshUserBoostState(lastBoostInfo);
				initBoostStatus();
			}
		};
		// Stored in the tag so that the next startDownTime call and onDestroyView can find it and
		// cancel it.
		circleProgressBar.setTag(timer);
		timer.start();
	}

	private void initViewBanner(AppViewBanner vipBanner, List<ViewBannerInfo> list) {
		vipBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
		vipBanner.setBannerAnimation(Transformer.Default);
		vipBanner.setViewResultListener(new AppViewBanner.ViewResultListener<ViewBannerInfo>() {
			@Override
			public View getViewResult(ViewBannerInfo bannerInfo) {
				// Each banner item is inflated from App.mContext with no parent, and shows the
				// entry's icon above its title, then the title and the description.
				View view = LayoutInflater.from(App.mContext).inflate(R.layout.view_upgrade_banner_item, null);
				TextView titleTv = view.findViewById(R.id.view_upgrade_banner_item_title_tv);
				TextView descTv = view.findViewById(R.id.view_upgrade_banner_item_desc_tv);
				titleTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, bannerInfo.getResId(), 0, 0);
				titleTv.setText(bannerInfo.getTitle());
				descTv.setText(bannerInfo.getDesc());
				return view;
			}
		});
		//设置是否自动轮播
		vipBanner.isAutoPlay(true);
		//设置轮播时间
		vipBanner.setDelayTime(3000);
		//设置指示器位置
		vipBanner.setIndicatorGravity(BannerConfig.CENTER);
		//设置图片集合
		vipBanner.setBanners(list);
		//banner设置方法全部调用完毕时最后调用
		vipBanner.start();
	}

	/**
	 * A fixed list of five feature entries, shown in this order in the VIP banner.
	 */
	private List<ViewBannerInfo> findViewBannerInfos() {
		List<ViewBannerInfo> list = new ArrayList<>();
		list.add(new ViewBannerInfo(R.mipmap.getvip_list_message,
				"Send Unlimited Messages", "Message anyone you like"));
		list.add(new ViewBannerInfo(R.mipmap.getvip_list_like,
				"See Who liked you", "Check out who liked you and start chatting"));
		list.add(new ViewBannerInfo(R.mipmap.getvip_list_search,
				"Fine Tune your search", "Search people by location, ethnicity and more"));
		list.add(new ViewBannerInfo(R.mipmap.getvip_list_exposure,
				"Get 10x The Exposure", "Have more potential likes and messages"));
		list.add(new ViewBannerInfo(R.mipmap.getvip_list_badge,
				"Premium Member Badge", "Show your VIP privilege in your profile"));
		return list;
	}
}
