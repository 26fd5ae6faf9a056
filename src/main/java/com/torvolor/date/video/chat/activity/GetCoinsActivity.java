/*
 * A full-window, dialog-like screen that announces a coin grant from the "coins" extra and offers
 * a way into the coin purchase screen. Confirm routes to the pay screen with the user's current
 * balance and closes; cancel only closes.
 */
package com.torvolor.date.video.chat.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.manager.AppUserManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.torvolor.date.video.chat.R;

public class GetCoinsActivity extends BaseActivity {
    private View confirmView;
    private View cancelView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_get_coins);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        // The window fills the screen and outside touches don't dismiss it, so the two buttons are
        // the way out besides back.
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        confirmView = super.findViewById(R.id.activity_get_coins_confirm_view);
        cancelView = super.findViewById(R.id.activity_get_coins_cancel_view);
        TextView coinsTv = super.findViewById(R.id.activity_get_coins_number_tv);
        // Defaults to 100 when absent; a value of 50 shows "+50".
        int coins = super.getIntent().getIntExtra("coins", 100);
        coinsTv.setText("+" + coins);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_get_coins_cancel_view) {
            super.finish();
        } else {
            if (view.getId() == R.id.activity_get_coins_confirm_view) {
                Bundle bundle = new Bundle();
                // The pay screen receives the user's current balance as a string, not the granted
                // amount.
                bundle.putString("coins", String.valueOf(AppUserManager.Instance().coins()));
                ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
                // Finishing after navigation keeps this screen from reappearing when the pay
                // screen is closed.
                super.finish();
            }
        }
    }
}
