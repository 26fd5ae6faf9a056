/*
 * Dialog fragment with three buttons: cancel, watch, and get VIP. The layout and a transparent
 * window background are set in onCreateView. Click handlers are attached in onActivityCreated,
 * because by then getView() returns the inflated layout.
 */
package com.elvirio.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.utils.UIHelper;

public class AdConfirmDialog extends DialogFragment {
    private AdCloseListener adCloseListener;

    public void setAdCloseListener(AdCloseListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created, or it has no effect.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ad_confirm, container, false);
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initAdListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        view.findViewById(R.id.dialog_ad_confirm_cancel_bt).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // dismissAllowingStateLoss still closes the dialog after the host has saved its
                // state, where dismiss would throw.
                AdConfirmDialog.this.dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.dialog_ad_confirm_watch_it_view).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

            }
        });
        view.findViewById(R.id.dialog_ad_confirm_get_vip_view).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The upgrade button opens the store screen with source index 0, then closes this
                // dialog.
                UIHelper.startPlayActivity("view_profile_upgrade_success", 0);
                AdConfirmDialog.this.dismissAllowingStateLoss();
            }
        });
    }

    private void initAdListener() {

    }

    public interface AdCloseListener {
        void playClose();
    }

}
