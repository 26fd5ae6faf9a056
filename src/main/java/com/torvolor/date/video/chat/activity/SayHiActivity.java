/*
 * Shows one user's card with a say-hi button and a start-chat button. initViews reads
 * "appUserInfo", "isSayHi" and "position" from the intent, fills the card, and sets the buttons
 * through showSayHiState. Saying hi goes through MainPresenter.sayHi. A code-200 reply in
 * findDataCallBack posts a SayHiInfo event and switches the card to the greeted state. Starting a
 * chat opens the chat screen for VIP users and an upgrade screen for everyone else.
 */
package com.torvolor.date.video.chat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SayHiInfo;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.main.presenter.MainPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.entity.AppUserInfo;

import java.util.HashMap;
import java.util.Map;

public class SayHiActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    protected AppUserInfo appUserInfo;
    protected ImageView avatarIv;
    protected TextView locationTv;
    protected TextView nameTv;
    protected TextView hiHintTv;
    private ImageView genderIv;
    private Button sayHiBt;
    private Button startChatBt;
    /**
     * Index passed in by the caller, -1 when absent, and sent back unchanged inside the SayHiInfo
     * event.
     */
    private int position;

    @Override
    protected boolean onMyCreate(@Nullable Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_say_hi);
        return true;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {
        Tools.statisticsEvent("Click_hi");
        // 是否打招呼过
        boolean isSayHi = super.getIntent().getBooleanExtra("isSayHi", false);
        position = super.getIntent().getIntExtra("position", -1);
        // appUserInfo must be in the intent, because nearly every line below reads it without a
        // check.
        appUserInfo = super.getIntent().getParcelableExtra("appUserInfo");
        // 初始化组件
        locationTv = super.findViewById(R.id.activity_say_hi_location_tv);
        avatarIv = super.findViewById(R.id.activity_say_hi_avatar_view);
        startChatBt = super.findViewById(R.id.activity_say_hi_start_bt);
        genderIv = super.findViewById(R.id.activity_say_hi_gender_iv);
        sayHiBt = super.findViewById(R.id.activity_say_hi_operate_bt);
        hiHintTv = super.findViewById(R.id.activity_say_hi_hint_tv);
        nameTv = super.findViewById(R.id.activity_say_hi_name_tv);
        // Badge after the name: VIP and boost together get the combined icon, each alone gets its
        // own icon, and neither leaves the name without one.
        if (this.appUserInfo.isVipFlag() && this.appUserInfo.isBoostFlag()) {
            this.nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_boost, 0);
        } else {
            if (this.appUserInfo.isVipFlag()) {
                this.nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip, 0);
            } else if (this.appUserInfo.isBoostFlag()) {
                this.nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_boost, 0);
            }
        }
        int userGender = this.appUserInfo.getGender();
        this.genderIv.setImageResource(Tools.getUserGenderIcon1(userGender));
        int age = Tools.getAgeByBirth(this.appUserInfo.getBirthday());
        // A nick name "Ann" with a birthday that gives age 25 shows "Ann, 25".
        this.nameTv.setText(this.appUserInfo.getNickName() + ", " + age);
        String locationAddress = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(), appUserInfo.getStateName(), appUserInfo.getCityName());
        // For state 1 or 4, the country, state and city text is replaced by the address from
        // Tools.getVestParallelAddress.
        if (appUserInfo.getState() == 1 || appUserInfo.getState() == 4) {
            locationAddress = Tools.getVestParallelAddress();
        }
        this.locationTv.setText(locationAddress);  // 地点
        int placeholder = Tools.getUserGenderAvatarSvgCircleImg(userGender);
        Transformation[] transformations = new Transformation[]{new CircleCrop(), new CenterCrop()};
        RequestOptions requestOptions = new RequestOptions().placeholder(placeholder).transform(transformations);
        // The avatar is requested at crop size 150 and shown round, with a gender-based
        // placeholder until it loads.
        Glide.with(App.mContext).load(this.appUserInfo.getCropUrl(150))
                .apply(requestOptions).into(this.avatarIv);
        showSayHiState(isSayHi);
    }

    private void showSayHiState(boolean isSayHi) {
        // Only colours, text and the say-hi button's visibility change; the start button keeps its
        // listener in both states.
        if (!isSayHi) { // 未打招呼
            this.startChatBt.setTextColor(Color.parseColor("#B3B1B1"));
            this.startChatBt.setBackgroundResource(R.drawable.android_f8f8f8_ripple_circle_style);
            this.hiHintTv.setText(UIHelper.getString(R.string.lab_not_say_hi_hint, this.appUserInfo.getNickName()));
        } else { // 已经打招呼
            // Hiding the say-hi button means it cannot be sent again from this card.
            this.sayHiBt.setVisibility(View.GONE);
            this.startChatBt.setTextColor(Color.WHITE);
            this.startChatBt.setBackgroundResource(R.drawable.android_theme_ripple_circle_style);
            this.hiHintTv.setText(UIHelper.getString(R.string.lab_say_hi_hint, this.appUserInfo.getNickName()));
        }
    }

    @Override
    protected void initListener() {
        this.sayHiBt.setOnClickListener(new BaseActivity.ClickListener());
        this.startChatBt.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_say_hi_operate_bt) {
            // The server reply is handled in findDataCallBack.
            this.mPresenter.sayHi(this.appUserInfo.getUserId(), true);
        } else if (view.getId() == R.id.activity_say_hi_start_bt) {
            // The signed-in user's VIP status decides the path, not the shown user's.
            if (AppUserManager.Instance().isVipFlag()) {
                String userId = this.appUserInfo.getUserId();
                String nickName = this.appUserInfo.getNickName();
                Map<String, String> linkParams = new HashMap<>();
                String avatar = this.appUserInfo.getCropUrl(80);
                // chatFlag is sent as the text "true" or "false".
                linkParams.put("chatFlag", String.valueOf(this.appUserInfo.isChatFlag()));
                UIHelper.startChatActivity(userId, avatar, nickName, linkParams);
            } else {
                // Users without VIP are sent to the upgrade screen instead of the chat.
                UIHelper.startPlayActivity("Message_upgrade_success", 0);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object callBackData) {
        // No tag is checked, so any code-200 success is treated as the say-hi reply.
        if (result.isSuccess() && result.getCode() == 200) {
            SayHiInfo sayHiInfo = new SayHiInfo(this.appUserInfo.getUserId(), this.position);
            EventBusManager.Instance().post(sayHiInfo);
            this.showSayHiState(true);
        } else {
            // On failure the greeted state is left as it was and a toast is shown, with
            // network_request_failed passed as the fallback text.
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
