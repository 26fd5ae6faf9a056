/*
 * Binds match-card views and wires two click targets on each card. bindView reuses a ViewHolder
 * stored in the view's tag. It then fills the badge, gender icon, "name, age" label, location and
 * call/say-hi icon, and replaces the card's avatar ImageView on every bind. A tap on the card goes
 * to the OnUserClickListener unless the user's state is 2. A tap on the say-hi icon goes to
 * ClickListener, which opens SayHiActivity for offline users or asks UserPresenter to check the
 * caller. Its findDataCallBack then routes to the coin sale page, starts a Rong video call, or
 * marks the user offline and swaps the icon.
 */
package com.torvolor.date.video.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.UserAttrInfo;
import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.listener.BaseMvpListener;
import com.elvirio.library.listener.NoDoubleClickListener;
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
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.activity.SayHiActivity;
import com.torvolor.date.video.chat.entity.AppUserInfo;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import io.rong.callkit.RongCallKit;

import java.util.HashMap;

@RequiresApi(api = Build.VERSION_CODES.M)
public class MatchCardAdapter extends com.elvirio.card.adapter.MatchCardAdapter{
    /**
     * Kept only so bindView can cast it to FragmentActivity for ClickListener, which throws
     * ClassCastException if any other Activity is passed in.
     */
    private Activity activity;

    public MatchCardAdapter(OnUserClickListener onUserClickListener, Activity activity) {
        super(onUserClickListener);
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(View view, int position) {
        ViewHolder viewHolder ;
        // The first bind of a view creates its ViewHolder and stores it in the tag, and later
        // binds of that view reuse it instead of looking up child views again.
        Object tag = view.getTag() ;
        if (tag != null) {
            viewHolder = (ViewHolder) tag ;
        } else {
            viewHolder = new ViewHolder(view) ;
            view.setTag(viewHolder) ;
        }
        CenterCrop centerCrop = new CenterCrop();
        // Items must be UserDetailInfo, and the profile fields used below come from its base info.
        UserDetailInfo userDetailInfo = (UserDetailInfo) getItem(position);
        AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
        // Vip plus boost gets a combined badge and is tested first; otherwise a single badge is
        // chosen. When neither flag is set, a badge left on a reused view is cleared.
        if (appUserInfo.isVipFlag() && appUserInfo.isBoostFlag()){
            viewHolder.getNameTv().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.mipmap.icon_vip_boost,0);
        }else if (appUserInfo.isVipFlag()){
            viewHolder.getNameTv().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.mipmap.icon_vip,0);
        }else if (appUserInfo.isBoostFlag()){
            viewHolder.getNameTv().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.mipmap.icon_boost,0);
        }else {
            viewHolder.getNameTv().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,0,0);
        }
        // Gender drives both the small gender icon and the default avatar used as the image
        // placeholder.
        int gender = appUserInfo.getGender();
        viewHolder.getGenderIv().setImageResource(Tools.getUserGenderIcon1(gender));

        int age = Tools.getAgeByBirth(appUserInfo.getBirthday());
        // The label joins nickname and computed age, for example a nickname "Nick" with a birthday
        // giving 25 shows "Nick, 25".
        viewHolder.getNameTv().setText(appUserInfo.getNickName() + ", " + age);
        // The user id is stored on the name view as a tag.
        viewHolder.getNameTv().setTag(appUserInfo.getUserId());

        String locationStr = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(), appUserInfo.getStateName(), appUserInfo.getCityName());
        // For state 1 or 4, the location built from country, state and city is replaced by
        // Tools.getVestParallelAddress.
        if (appUserInfo.getState() == 1 ||appUserInfo.getState() == 4 ){
            locationStr = Tools.getVestParallelAddress();
        }
        viewHolder.getLocationTv().setText(locationStr);

        // The icon follows the card's cached online flag, the same flag ClickListener reads to
        // choose between say-hi and a call check.
        if (userDetailInfo.isOnlineStatus()) {
            viewHolder.getSayHiView().setImageResource(R.mipmap.icon_home_call);
        } else {
            viewHolder.getSayHiView().setImageResource(R.mipmap.icon_home_sayhi);
        }
        // Removing the old children first keeps a reused card from stacking a new avatar view over
        // the previous one on each bind.
        viewHolder.getViewGroup().removeAllViews();
        int defaultAvatar = Tools.getUserGenderAvatarBigImg(gender);

        ImageView imageView = new ImageView(App.mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.getViewGroup().addView(imageView);
        // addView gives the child the parent's default layout params, so this cast works only if
        // the container is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(layoutParams);

        // A 30dp radius converted to pixels, so corners look the same on any screen density.
        RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(30));
        // Center-crop runs before rounding, so the corners are cut on the already cropped image.
        RequestOptions options =
                new RequestOptions()
                        .placeholder(defaultAvatar)
                        .transform(centerCrop,roundedCorners);
        Glide.with(App.mContext)
                .load(appUserInfo.getCropUrl(500))
                .apply(options)
                .into(imageView);
        viewHolder.getItemView().setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // A user in state 2 does not react to card taps, although the say-hi icon stays
                // clickable.
                if (appUserInfo.getState() != 2){
                    onUserClickListener.onUserClick(userDetailInfo);
                }
            }
        });
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        // A new listener per bind captures this card's data and icon, so a recycled view never
        // acts for the user it showed before.
        viewHolder.getSayHiView().setOnClickListener(new ClickListener(fragmentActivity,userDetailInfo,viewHolder.getSayHiView()));
    }


    /**
     * Works as both click listener and MVP view, so UserPresenter results return to the object
     * holding this card's data and icon.
     */
    static class ClickListener extends BaseMvpListener<IBaseView, UserPresenter> implements IBaseView {
        private UserDetailInfo userDetailInfo ;
        private ImageView imageView;
        public ClickListener(FragmentActivity fragmentActivity, UserDetailInfo userDetailInfo, ImageView imageView) {
            super(fragmentActivity);
            this.imageView = imageView;
            this.userDetailInfo = userDetailInfo;
        }

        @Override
        public UserPresenter createPresenter() {
            return new UserPresenter();
        }

        @Override
        public void onNoDoubleClick(View v) {
            // For an offline user the base info is passed straight through as the extra, and the
            // intent carries no position extra.
            if (!userDetailInfo.isOnlineStatus()){
                Intent intent = new Intent(App.mContext, SayHiActivity.class);
                intent.putExtra("appUserInfo",userDetailInfo.getBaseInfo());
                intent.putExtra("isSayHi",userDetailInfo.isSayHi());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
                return;
            }
            Tools.statisticsEvent("video_call_card_check",new HashMap<>());
            String userId = userDetailInfo.getBaseInfo().getUserId();
            mPresenter.pointMatch(new UserCallInfo(userId));
        }

        @Override
        public void findDataCallBack(Result result, Object requestParams) {
            // All three checks must pass; any failure, including empty data, shows the result
            // toast with network_request_failed as fallback.
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                UserAttrInfo userAttrInfo = new Gson().fromJson(result.getData(),UserAttrInfo.class) ;


                // The coin check is strict: 99 coins opens the sale page carrying "99", while 100
                // or more goes on to the live online check.
                if (userAttrInfo.getCoins() < 100){
                    Bundle bundle = new Bundle();
                    bundle.putString("coins", String.valueOf(userAttrInfo.getCoins()));
                    ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
                }else {
                    // The server's fresh online status decides, since the card's cached flag may
                    // be stale by the time of the click.
                    if (userAttrInfo.isOnlineStatus()){
                        UserCallInfo userCallInfo = (UserCallInfo)requestParams;
                        RongCallKit.startSingleCall(mActivity,userCallInfo.getUserId(),RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                    }else {
                        // Clearing the cached flag makes the next tap open SayHiActivity, and a
                        // later bindView shows the say-hi icon too.
                        userDetailInfo.setOnlineStatus(false);
                        imageView.setImageResource(R.mipmap.icon_home_sayhi);
                    }
                }
            }else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }

        }
    }

}
