/*
 * Shows a single button that ends this step of the boost flow. A tap calls the optional
 * OnGotItListener, then posts a NotifyMainTabInfo event and an ActivityFinish event naming
 * "MainActivity" through EventBusManager. The dialog does not call dismiss itself.
 */
package com.elvirio.library.view.boost;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.entity.ActivityFinish;
import com.elvirio.library.entity.NotifyMainTabInfo;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.EventBusManager;

public class BoostSuccessDialog extends DialogFragment {

	/**
	 * Optional; when it is null, a tap still posts both events.
	 */
	private OnGotItListener onGotItListener;

	public void setOnGotItListener(OnGotItListener onGotItListener) {
		this.onGotItListener = onGotItListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_General_Select);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_boost_success, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		View btn = view.findViewById(R.id.dialog_boost_success_start_bt);
		btn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The listener runs before either event is posted, so any work it does comes
				// first.
				if (onGotItListener != null) {
					onGotItListener.gotIt();
				}
				ActivityFinish activityFinish = new ActivityFinish(true, "MainActivity");
				EventBusManager.Instance().post(new NotifyMainTabInfo());
				EventBusManager.Instance().post(activityFinish);
			}
		});
	}

	public interface OnGotItListener {
		void gotIt();
	}
}
