/*
 * Offers three report reasons for a user whose nickname comes from the "nickName" argument. Each
 * button sends its own visible label to the UserReportListener as the report type, so the reasons
 * are defined by the layout's button texts. The dialog never dismisses itself. The listener
 * receives the dialog and has to close it.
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

public class UserReportDialog extends DialogFragment {

	/**
	 * This may stay null, in which case none of the three reason buttons has any effect.
	 */
	private UserReportListener userReportListener;

	public void setUserReportListener(UserReportListener userReportListener) {
		this.userReportListener = userReportListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_user_report, container, false);
		// A transparent window background lets only the layout's own drawing show, without the
		// default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		// This is null when there are no arguments or no "nickName" entry, and the title then
		// formats that null.
		String nickName = null;
		Bundle args = getArguments();
		if (args != null) {
			nickName = args.getString("nickName");
		}

		TextView titleTv = view.findViewById(R.id.dialog_user_report_title_tv);
		titleTv.setText(getString(R.string.lab_Report_user, nickName));

		Button btn1 = view.findViewById(R.id.dialog_user_report_1_bt);
		Button btn2 = view.findViewById(R.id.dialog_user_report_2_bt);
		Button btn3 = view.findViewById(R.id.dialog_user_report_3_bt);

		btn1.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The clicked view is this same button, so the cast holds, and its current text
				// becomes the report type.
				Button btn = (Button) v;
				if (userReportListener != null) {
					userReportListener.userReportClick(UserReportDialog.this, btn.getText().toString());
				}
			}
		});
		btn2.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Button btn = (Button) v;
				if (userReportListener != null) {
					userReportListener.userReportClick(UserReportDialog.this, btn.getText().toString());
				}
			}
		});
		btn3.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Button btn = (Button) v;
				if (userReportListener != null) {
					userReportListener.userReportClick(UserReportDialog.this, btn.getText().toString());
				}
			}
		});
	}

	/**
	 * reportType is the tapped button's label text, not a fixed code, so changing a button's text
	 * in the layout changes the value the listener receives.
	 */
	public interface UserReportListener {
		void userReportClick(DialogFragment dialogFragment, String reportType);
	}
}
