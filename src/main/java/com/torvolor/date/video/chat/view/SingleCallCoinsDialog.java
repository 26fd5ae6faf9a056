/*
 * Dialog fragment offering coins for a single call. Tapping the empty area closes it. Tapping
 * submit opens the coin sale pay screen through ARouter, passing the user's current coin balance,
 * then closes.
 */
package com.torvolor.date.video.chat.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.torvolor.date.video.chat.R;

public class SingleCallCoinsDialog extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_single_call_coins,
                container, false);
        // Clears the window background so that only the inflated layout's own drawing shows.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.getView().findViewById(R.id.dialog_single_call_coins_empty_view)
                .setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        // dismissAllowingStateLoss lets the dialog close even after the host has
                        // saved its state, where plain dismiss would throw.
                        dismissAllowingStateLoss();
                    }
                });
        super.getView().findViewById(R.id.dialog_single_call_coins_submit_view)
                .setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Bundle bundle = new Bundle();
                        // The balance is passed as a String under "coins", so the target screen
                        // must read it as a string, not a number.
                        bundle.putString("coins", String.valueOf(AppUserManager.Instance().coins()));
                        ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
                        dismissAllowingStateLoss();
                    }
                });
    }
}
