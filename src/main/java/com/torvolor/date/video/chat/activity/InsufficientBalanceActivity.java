/*
 * A full-window, dialog-like prompt for an insufficient coin balance. Its submit button opens the
 * coin purchase screen through the router, passing the current balance as a string, and cancel
 * closes the prompt. Either button ends this screen.
 */
package com.torvolor.date.video.chat.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.manager.AppUserManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.torvolor.date.video.chat.R;

public class InsufficientBalanceActivity extends BaseActivity {
    private View submitView;
    private View cancelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_insufficient_balance);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        // Fills the screen and ignores outside touches, leaving the two buttons and back as the
        // ways out.
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        submitView = super.findViewById(R.id.activity_insufficient_balance_submit_bt);
        cancelView = super.findViewById(R.id.activity_insufficient_balance_cancel_bt);
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_insufficient_balance_submit_bt) {
            Bundle bundle = new Bundle();
            // The pay screen's "coins" extra is the user's present balance as a string, for
            // example "120".
            bundle.putString("coins", String.valueOf(AppUserManager.Instance().coins()));
            ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
            // Finishing after navigation removes the prompt from the back stack, so returning from
            // payment doesn't show it again.
            super.finish();
        } else {
            if (view.getId() == R.id.activity_insufficient_balance_cancel_bt) {
                super.finish();
            }
        }
    }
}
