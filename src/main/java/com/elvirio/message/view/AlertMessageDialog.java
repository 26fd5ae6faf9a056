/*
 * Shows a confirm-or-cancel dialog whose message and confirm label come from the fragment
 * arguments content and confirmTxt. The layout is inflated on a transparent window in
 * onCreateView, and the texts and click handlers are bound in onActivityCreated. Both buttons
 * dismiss the dialog, and the confirm button then also calls the OnButtonClickListener registered
 * through setOnButtonClickListener, if one is set.
 */
package com.elvirio.message.view;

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

import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.message.R;

public class AlertMessageDialog extends DialogFragment {
    private Button confirmView;
    private Button cancelView;
    private String content;
    /**
     * May stay null; confirm then only dismisses the dialog.
     */
    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public AlertMessageDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it runs in
        // onCreate.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_message, container, false);
        // Clearing the window background lets the inflated layout's own background show instead of
        // the default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = super.getArguments();
        View view = super.getView();
        // Without arguments both texts stay null, and setText(null) leaves the confirm button
        // label and the message empty.
        String confirm = null;
        if (bundle != null) {
            confirm = bundle.getString("confirmTxt");
            content = bundle.getString("content");
        }
        TextView contentView = view.findViewById(R.id.dialog_alert_message_content_tv);
        confirmView = view.findViewById(R.id.dialog_alert_message_confirm_bt);
        cancelView = view.findViewById(R.id.dialog_alert_message_cancel_bt);
        confirmView.setText(confirm);
        contentView.setText(content);
        initListener();
    }


    private void initListener() {
        // Each button gets its own ClickListener instance, which tells the two apart by view id.
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }


    public interface OnButtonClickListener {
        void onConfirmClick();
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            if (v.getId() == R.id.dialog_alert_message_cancel_bt) {
                dismissAllowingStateLoss();
            } else if (v.getId() == R.id.dialog_alert_message_confirm_bt) {
                // The dialog is dismissed before the listener runs; dismissAllowingStateLoss also
                // works after the host's state has been saved.
                dismissAllowingStateLoss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onConfirmClick();
                }
            }
        }
    }
}
