/*
 * Stand-in for RongCloud CallKit's SingleCallActivity (the one-to-one call screen) with a plain
 * call service behind it: no media flows here. It shows layout rc_voip_activity_single_call, opens
 * an outgoing call to the intent's target (a RongCallSession), reports it connected once the
 * screen is up (the other side always answers) and reports it disconnected when this side hangs
 * up. A call needs a connected chat user; without one it never connects. The target's name shows
 * once the user info cache has it (posted on the app's EventBus), else the target's id.
 */
package io.rong.callkit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.UUID;

import de.greenrobot.event.EventBus;

public class SingleCallActivity extends AppCompatActivity {

    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_MEDIA_TYPE = "mediaType";
    /**
     * How long the ringing lasts, and how long postRunnableDelay waits.
     */
    private static final long DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RongCallSession callSession;
    private TextView statusTv;
    private boolean ended;

    private final Runnable connect = new Runnable() {
        @Override
        public void run() {
            SurfaceView localVideo = null;
            if (callSession.getMediaType() == RongCallCommon.CallMediaType.VIDEO) {
                localVideo = new SurfaceView(SingleCallActivity.this);
                ((ViewGroup) findViewById(id("rc_voip_local_video"))).addView(localVideo);
            }
            onCallConnected(callSession, localVideo);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("rc_voip_activity_single_call", "layout", getPackageName()));
        String targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        boolean audio = RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO.name().equals(getIntent().getStringExtra(EXTRA_MEDIA_TYPE));
        String selfId = RongIMClient.getInstance().getCurrentUserId();
        callSession = new RongCallSession(UUID.randomUUID().toString(), targetId, selfId == null ? "" : selfId,
                selfId == null ? "" : selfId, audio ? RongCallCommon.CallMediaType.AUDIO : RongCallCommon.CallMediaType.VIDEO);
        UserInfo target = RongUserInfoManager.getInstance().getUserInfo(targetId);
        ((TextView) findViewById(id("rc_voip_target_tv"))).setText(target == null ? targetId : target.getName());
        statusTv = findViewById(id("rc_voip_status_tv"));
        statusTv.setText(selfId == null ? "Not connected" : "Calling…");
        findViewById(id("rc_voip_hang_up_bt")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        if (selfId != null) {
            handler.postDelayed(connect, DELAY_MS);
        }
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(UserInfo info) {
        if (info.getUserId().equals(callSession.getTargetId())) {
            ((TextView) findViewById(id("rc_voip_target_tv"))).setText(info.getName());
        }
    }

    private void hangUp() {
        if (!ended) {
            ended = true;
            handler.removeCallbacks(connect);
            onCallDisconnected(callSession, RongCallCommon.CallDisconnectedReason.HANGUP);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(connect);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * localVideo is null for an audio call.
     */
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        statusTv.setText("Connected");
    }

    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        statusTv.setText("Call ended");
    }

    /**
     * Runs the action a moment later, so the ended call stays on screen briefly.
     */
    public void postRunnableDelay(Runnable runnable) {
        handler.postDelayed(runnable, DELAY_MS);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
