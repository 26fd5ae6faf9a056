/*
 * Asks the user to confirm blocking someone, and puts the "nickName" argument into the title text.
 * Cancel dismisses the dialog itself. Confirm only hands the dialog to the UserBlockListener set
 * through setBlockListener, which then decides when to close it.
 */
package com.elvirio.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.listener.NoDoubleClickListener;

public class UserBlockDialog extends DialogFragment {

	/**
	 * Receives the confirm tap; while it is null, tapping confirm does nothing at all.
	 */
	private UserBlockListener blockListener;

	public void setBlockListener(UserBlockListener blockListener) {
		this.blockListener = blockListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate because it has to be chosen before the framework builds the
		// Dialog.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_user_block, container, false);
		// A transparent window background means only the inflated layout's own drawing shows,
		// without the default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		// Without arguments, or without the "nickName" key, nickName stays null and is passed to
		// the format string as null.
		String nickName = null;
		Bundle args = getArguments();
		if (args != null) {
			nickName = args.getString("nickName");
		}

		TextView titleTv = view.findViewById(R.id.dialog_user_block_title_tv);
		titleTv.setText(getString(R.string.lab_are_you_sure_block, nickName));
		Button confirmBt = view.findViewById(R.id.dialog_user_block_confirm_bt);
		Button cancelBt = view.findViewById(R.id.dialog_user_block_cancel_bt);

		cancelBt.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		confirmBt.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The dialog is passed along rather than dismissed here, so the listener can close
				// it once its own work is done.
				if (blockListener != null) {
					blockListener.blockClick(UserBlockDialog.this);
				}
			}
		});
	}

	public interface UserBlockListener {
		void blockClick(DialogFragment dialogFragment);
	}
}
