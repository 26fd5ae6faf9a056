/*
 * Full-screen, dialog-style card that offers a video call to one user described by query
 * parameters in the launching Intent's data Uri. initViews fills in the name, the age badge and a
 * cropped, rounded avatar. The submit view asks UserPresenter for the current user's full profile,
 * and findDataCallBack uses its coin balance to choose between opening the coin purchase screen
 * and starting a RongCallKit video call. The skip view just closes the screen.
 */
package com.torvolor.date.video.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import io.rong.callkit.RongCallKit;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CardVideoCallActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Callee id read in initViews and used only when the call starts in findDataCallBack.
     */
    private String userId;
    private View submitView;
    private View skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_card_video_call);
        activityDialogStyle();
        return true;
    }

    /**
     * Stretches the window to the whole screen and centres it; taps outside the content do not
     * close the activity.
     */
    private void activityDialogStyle() {
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }


    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        // The Intent must carry a data Uri; every shown field comes from its query parameters, and
        // absent ones come back null.
        Uri data = intent.getData();
        userId = data.getQueryParameter("userId");
        String avatarUrl = data.getQueryParameter("avatarUrl");
        String nickName = data.getQueryParameter("nickName");
        String birthday = data.getQueryParameter("birthday");
        String gender = data.getQueryParameter("gender");
        // The default 2 is used when gender is absent or empty; a non-numeric value makes parseInt
        // throw.
        int sex = 2;
        if (!StringUtils.isEmpty(gender)) {
            sex = Integer.parseInt(gender);
        }
        // The avatar is requested as a 500 by 500 resize.
        int size = 500;
        String url = getCropUrl(avatarUrl, size);
        ImageView avatarView = super.findViewById(R.id.activity_card_video_call_avatar_iv);
        submitView = super.findViewById(R.id.activity_card_video_call_submit_view);
        TextView ageTV = super.findViewById(R.id.activity_card_video_call_age_tv);
        skipView = super.findViewById(R.id.activity_card_video_call_skip_view);
        TextView nameTV = super.findViewById(R.id.activity_card_video_call_name_tv);
        nameTV.setText(nickName);
        int age = Tools.getAgeByBirth(birthday);
        int icon = Tools.getUserGenderIcon2(sex);
        int bg = Tools.getUserGenderIconBg(sex);
        ageTV.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        ageTV.setBackgroundResource(bg);
        ageTV.setText(String.valueOf(age));
        initPushUserAvatar(url, avatarView);
    }

    /**
     * Appends an image-resize query to a non-empty URL, e.g. "a.jpg" with 500 gives
     * "a.jpg?x-oss-process=image/resize,m_fixed,h_500,w_500". Null or empty input is returned
     * unchanged.
     */
    public String getCropUrl(String url, int size) {
        if (!StringUtils.isEmpty(url)) {
            url += "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;
        }
        return url;
    }

    private void initPushUserAvatar(String url, ImageView avatarView) {
        // Centre-crops first, then rounds corners by 30 dp converted to pixels. Glide is given the
        // application context, so the load follows the application lifecycle rather than this
        // activity's.
        RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(30));
        RequestOptions options = new RequestOptions()
                .placeholder(android.R.color.transparent)
                .transform(new CenterCrop(), roundedCorners);
        Glide.with(App.mContext).load(url).apply(options).into(avatarView);
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
        skipView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Submit only fetches the profile, with its dialog; the call itself waits for
        // findDataCallBack. Skip closes the screen without any request.
        if (v.getId() == R.id.activity_card_video_call_submit_view) {
            mPresenter.findWholeUser(true);
            Tools.statisticsEvent("card_video_call_check", new HashMap<>());
        } else if (v.getId() == R.id.activity_card_video_call_skip_view) {
            super.finish();
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // A failed result, any code other than 200, or any tag other than findWholeUser ends in
        // the generic network-failure toast.
        if (result.isSuccess() && result.getCode() == 200 && "findWholeUser".equals(result.getTag())) {
            Type type = new TypeToken<UserDetailInfo>() {
            }.getType();
            UserDetailInfo userDetailInfo = new Gson().fromJson(result.getData(), type);
            int baseCoins = userDetailInfo.getCoins();
            // Under 100 coins (e.g. 99) the purchase screen opens with the balance passed as a
            // string, and this card stays open. At 100 or more the video call starts and the card
            // closes.
            if (baseCoins < 100) {
                Bundle bundle = new Bundle();
                bundle.putString("coins", String.valueOf(baseCoins));
                ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
            } else {
                RongCallKit.startSingleCall(this, userId, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                super.finish();
            }
        } else {
            UIHelper.showToast(R.string.network_request_failed);
        }
    }
}
