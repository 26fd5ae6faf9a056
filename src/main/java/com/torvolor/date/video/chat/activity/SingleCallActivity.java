/*
 * Extends the io.rong call-kit video call screen with coin billing for the caller. When a call
 * connects and this user placed it, onCallConnected schedules a coin-sale dialog, shows the offer
 * view, and reports the call through UserPresenter.startVideoCall; findDataCallBack checks the
 * reply and resends if needed. handler shows the dialog after 3000 ms and removes it 10000 ms
 * later. On disconnect, the caller's coins are compared with the call's cost. A low balance opens
 * InsufficientBalanceActivity, and the screen finishes after that screen returns, or through a
 * delayed post otherwise.
 */
package com.torvolor.date.video.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.Tools;
import com.alibaba.android.arouter.launcher.ARouter;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.presenter.UserPresenter;
import com.torvolor.date.video.chat.view.SingleCallCoinsDialog;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频通话页面
 */
public class SingleCallActivity extends io.rong.callkit.SingleCallActivity implements IBaseView, View.OnClickListener {

    private View offerView;
    protected UserPresenter mPresenter;
    private String roomId; // 房间Id
    private String targetUserId; // 目标用户
    private long startCallTime;
    private SingleCallCoinsDialog callCoinsDialog;
    /**
     * Counts resends of startVideoCall; it only grows and is never reset while this screen lives.
     */
    private int startVideoCallRetries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter exists before super.onCreate runs and is attached after it. initView runs
        // last because findViewById needs the layout that is in place after super.onCreate.
        mPresenter = new UserPresenter();
        super.onCreate(savedInstanceState);
        mPresenter.attach(this);
        setStatusBarMode();
        initView();
    }

    private void initView() {
        offerView = findViewById(R.id.activity_single_call_offer_view);
        offerView.setOnClickListener(this);
    }


    protected void setStatusBarMode() {
        // The light status bar flag needs API 23, so older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = super.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置状态栏字体为暗色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_single_call_offer_view) {
            Bundle bundle = new Bundle();
            int userCoins = AppUserManager.Instance().coins();
            // The current coin balance goes to the pay page as a string under "coins".
            bundle.putString("coins", String.valueOf(userCoins));
            ARouter.getInstance()
                    .build("/pay/CoinsSalePayActivity")
                    .with(bundle)
                    .navigation();
        }
    }

    @Override
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        super.onCallConnected(callSession, localVideo);
        roomId = callSession.getCallId();
        targetUserId = callSession.getTargetId();
        // Only the caller is billed: the callee records the start time below but gets no dialog,
        // no offer view and no server call.
        if (callSession.getCallerUserId().equals(callSession.getSelfUserId())) {
            startDialogSaleCoins();
            offerView.setVisibility(View.VISIBLE);
            mPresenter.startVideoCall(roomId, targetUserId, false);
        }
        // startCallTime stays 0 until a call connects, and onCallDisconnected relies on that to
        // skip billing.
        startCallTime = System.currentTimeMillis();
        Map extra = new HashMap();
        Tools.statisticsEvent("video_call_success", extra);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message 100 adds the dialog and queues 200 to remove it 10000 ms later.
            // commitAllowingStateLoss lets this run even after the activity state is saved.
            if (msg.what == 100) {
                callCoinsDialog = new SingleCallCoinsDialog();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(callCoinsDialog, "callCoinsDialog");
                fragmentTransaction.commitAllowingStateLoss();
                handler.sendEmptyMessageDelayed(200, 10000);
            } else if (msg.what == 200) {
                // The null check and reset let message 200 be handled twice, as onDestroy may,
                // without a second dismiss.
                if (callCoinsDialog != null) {
                    callCoinsDialog.dismissAllowingStateLoss();
                    callCoinsDialog = null;
                }
            }
            super.handleMessage(msg);
        }
    };

    private void startDialogSaleCoins() {
        handler.sendEmptyMessageDelayed(100, 3000);
    }

    @Override
    protected void onDestroy() {
        // 取消尚未弹出的购币弹窗
        handler.removeCallbacksAndMessages(null);
        // Removing message 100 stops a dialog that has not appeared yet, and removing 200 frees
        // this screen. Message 200 is handled here, while the fragment manager still runs, to
        // dismiss one that is already shown.
        handler.handleMessage(handler.obtainMessage(200));
        super.onDestroy();
    }

    @Override
    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        super.onCallDisconnected(callSession, reason);
        if (callSession.getCallerUserId().equals(callSession.getSelfUserId())) {
            long time = System.currentTimeMillis();
            int coins = AppUserManager.Instance().coins();
            // Minutes are rounded up and charged at 100 coins each. A 90000 ms call gives 1.5,
            // ceil 2, so 200 coins; with 250 coins the balance left is 50, below 100, so the
            // balance screen opens.
            int needCoins = (int) Math.ceil((time - startCallTime) / 60000.0f) * 100;
            // The startCallTime > 0 check keeps a call that never connected from being billed from
            // time 0.
            if (startCallTime > 0 && coins - needCoins < 100) {
                super.startActivityForResult(new Intent(this, InsufficientBalanceActivity.class), 1000);
                // Returning here defers finish until onActivityResult sees request 1000.
                return;
            }
        }
        // Callees, and callers with enough coins, finish through the base class's delayed post.
        postRunnableDelay(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            postRunnableDelay(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, Object callBackData) {
        // A code-200 reply with data "true" means the call state is fine. Any other reply,
        // including a failure, resends startVideoCall for the same room and target, up to three
        // times.
        if (result.isSuccess() && result.getCode()== 200) {
            if ("true".equalsIgnoreCase(result.getData())) {
                return;
            }
        }
        // 状态不正常
        if (startVideoCallRetries++ < 3) {
            mPresenter.startVideoCall(roomId, targetUserId, false);
        }
    }

    @Override
    public Activity getMyActivity() {
        return this;
    }
}
