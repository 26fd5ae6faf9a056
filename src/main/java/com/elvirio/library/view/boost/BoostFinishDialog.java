/*
 * Shows how many boosts remain, a close control, a get-VIP entry for non-VIP users and a
 * super-boost control. A super-boost tap asks mPresenter to use a boost. findDataCallBack, the
 * IBaseView callback, parses a successful Result as BoostInfo, stores it in AppUserManager, posts
 * main-tab and finish events, and closes the dialog. A failed result only shows a toast and leaves
 * the dialog open so the tap can be repeated.
 */
package com.elvirio.library.view.boost;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.entity.ActivityFinish;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.NotifyMainTabInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.presenter.LibPresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.BaseMvpDialog;
import com.google.gson.Gson;

public class BoostFinishDialog extends BaseMvpDialog<IBaseView, LibPresenter> implements IBaseView {

	@Override
	public LibPresenter createPresenter() {
		return new LibPresenter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_General_Select);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_boost_finish, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		Bundle args = getArguments();
		// With no arguments, the count text keeps whatever the layout sets. With arguments but no
		// "remainingTimes" key, the count shown is 0.
		if (args != null) {
			int remainingTimes = args.getInt("remainingTimes", 0);
			TextView remainingTimesTv = view.findViewById(R.id.dialog_boost_finish_remaining_times_tv);
			remainingTimesTv.setText(UIHelper.getString(R.string.lab_boost_frequency, remainingTimes));
		}

		View closeView = view.findViewById(R.id.dialog_boost_finish_close_view);
		closeView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		View boostUpView = view.findViewById(R.id.dialog_boost_finish_super_boost_view);
		View getVipView = view.findViewById(R.id.dialog_boost_finish_get_vip_view);

		// VIP users never see the upgrade entry, so its click handler can only fire for non-VIP
		// users.
		getVipView.setVisibility(AppUserManager.Instance().isVipFlag() ? View.GONE : View.VISIBLE);

		getVipView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The dialog is dismissed first, and then UIHelper.startPlayActivity is called
				// with the source label "Boost_alert_upgrade_success" and 0.
				dismissAllowingStateLoss();
				UIHelper.startPlayActivity("Boost_alert_upgrade_success", 0);
			}
		});
		boostUpView.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The dialog stays open after this tap and closes only once findDataCallBack sees
				// a successful response.
				mPresenter.useBoost(true);
			}
		});
	}

	@Override
	public void findDataCallBack(Result result, Object obj) {
		// All three must hold: the success flag, code 200 and non-empty data. Anything else shows
		// a toast with network_request_failed as the fallback text and keeps the dialog open.
		if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
			ActivityFinish activityFinish = new ActivityFinish(true, "MainActivity");
			Gson gson = new Gson();
			BoostInfo boostInfo = gson.fromJson(result.getData(), BoostInfo.class);
			// The stored boost state is replaced before any event is posted, so the store is
			// already updated when the three events go out.
			AppUserManager.Instance().refreshUserBoostState(boostInfo);
			EventBusManager.Instance().post(new NotifyMainTabInfo());
			EventBusManager.Instance().post(MainTabType.All);
			EventBusManager.Instance().post(activityFinish);
			// The dialog closes only after all three events have been posted.
			super.dismissAllowingStateLoss();
		} else {
			UIHelper.showToast(result, R.string.network_request_failed);
		}
	}
}
