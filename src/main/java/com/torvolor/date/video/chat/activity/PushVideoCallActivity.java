/*
 * Shows a full-window prompt offering a video call with a user described by the launching intent's
 * data URI. Accepting first asks the presenter for the current user's full record. The callback
 * then either opens the coin sale screen when the balance is below 100, or starts a one-to-one
 * video call with the user id from the URI and closes. Declining just closes.
 */
package com.torvolor.date.video.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import io.rong.callkit.RongCallKit;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PushVideoCallActivity extends BaseMvpActivity<IBaseView, UserPresenter>
        implements IBaseView {

    private View submitView;
    private View cancelView;
    /**
     * Read from the URI in initViews and used as the call target in findDataCallBack.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_push_video_call);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        // The window fills the screen and is centered, and a tap outside it does not finish the
        // activity.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // The intent must carry a data URI, which is used without a null check. A missing query
        // parameter comes back null, and the concatenation below then shows the text "null".
        Uri uri = intent.getData();
        String age = uri.getQueryParameter("age");
        userId = uri.getQueryParameter("userId");
        String nickName = uri.getQueryParameter("nickName");
        String avatarUrl = uri.getQueryParameter("avatarUrl");
        submitView = findViewById(R.id.activity_push_video_call_submit_view);
        cancelView = findViewById(R.id.activity_push_video_call_cancel_view);
        TextView ageNameTv = findViewById(R.id.activity_push_video_call_age_name_tv);

        ImageView userAvatarIv = findViewById(R.id.activity_push_video_call_avatar_iv);
        initPushUserAvatar(avatarUrl, userAvatarIv);

        ageNameTv.setText(nickName + ", " + age);
    }

    private void initPushUserAvatar(String avatarUrl, ImageView imageView) {
        // A transparent placeholder shows until the image loads, and CenterCrop fills the view.
        RequestOptions options = new RequestOptions().placeholder(android.R.color.transparent)
                .transform(new CenterCrop());
        Glide.with(App.mContext)
                .load(avatarUrl)
                .apply(options)
                .into(imageView);
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_push_video_call_submit_view) {
            // The call is not started here; it waits for the user record to come back in
            // findDataCallBack.
            mPresenter.findWholeUser(true);
            Tools.statisticsEvent("push_video_call_check", new HashMap<>());
        } else if (v.getId() == R.id.activity_push_video_call_cancel_view) {
            finish();
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Only a successful findWholeUser response goes on; any other result, including other
        // tags, shows the generic failure toast.
        if (result.isSuccess() && result.getCode() == 200
                && "findWholeUser".equals(result.getTag())) {
            Gson gson = new Gson();
            Type type = new TypeToken<UserDetailInfo>() {}.getType();
            UserDetailInfo info = gson.fromJson(result.getData(), type);
            // Below 100 coins, the pay screen opens with the balance as a string and this prompt
            // stays open, so 40 coins passes "40". With 100 or more, the call starts.
            if (info.getCoins() < 100) {
                Bundle bundle = new Bundle();
                bundle.putString("coins", String.valueOf(info.getCoins()));
                ARouter.getInstance().build("/pay/CoinsSalePayActivity")
                        .with(bundle)
                        .navigation();
            } else {
                RongCallKit.startSingleCall(this, userId,
                        RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                // The prompt closes once the call has been started; the low-balance branch leaves
                // it open.
                finish();
            }
        } else {
            UIHelper.showToast(R.string.network_request_failed);
        }
    }
}
