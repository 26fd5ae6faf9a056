/*
 * Replaces the click handling of the inherited contacts list's "hay" icon with a listener that
 * picks one of three paths: a play screen, a say-hi screen for offline contacts, or a presenter
 * check before a video call. hayOperate attaches a new ClickListener to each row it binds, and the
 * listener captures that row's data and icon. For an online contact, onNoDoubleClick sends a
 * UserCallInfo to mPresenter.pointMatch. findDataCallBack then reads a Result, parses it as
 * UserAttrInfo JSON and treats requestParams as that same UserCallInfo. Depending on coins and
 * live online status, it routes to the coin sale page, starts a Rong video call, or marks the
 * contact offline and swaps its icon.
 */
package com.torvolor.date.video.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.contacts.entity.ContactUserInfo;
import com.elvirio.contacts.entity.ContactsTabType;
import com.elvirio.contacts.presenter.ContactsPresenter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ObjectUserInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.UserAttrInfo;
import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.listener.BaseMvpListener;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.activity.SayHiActivity;
import com.torvolor.date.video.chat.entity.AppUserInfo;

import io.rong.callkit.RongCallKit;

import java.util.HashMap;

public class ContactsAdapter extends com.elvirio.contacts.adapter.ContactsAdapter{

    public ContactsAdapter(Context context, ContactsTabType contactsTabType) {
        super(context, contactsTabType);
    }

    @Override
    protected void hayOperate(boolean isAllUpgrade, ContactUserInfo dataInfo, int position,ViewHolder.ChildViewHolder childViewHolder) {
        // The cast assumes the adapter was built with a FragmentActivity as its context; any other
        // Context throws ClassCastException here.
        FragmentActivity fragmentActivity = (FragmentActivity) mContext;
        // A fresh listener on every bind keeps a recycled row from acting on the data of the row
        // it showed before; isAllUpgrade arrives as the listener's isLook.
        childViewHolder.hayView.setOnClickListener(new ClickListener(fragmentActivity,isAllUpgrade,position,dataInfo,childViewHolder.hayView));
    }

    /**
     * Serves as both click listener and the MVP view, so presenter results come back to the same
     * object that holds the row's data and icon; mPresenter and mActivity come from
     * BaseMvpListener, and createPresenter picks the presenter type.
     */
    static class ClickListener extends BaseMvpListener<IBaseView, ContactsPresenter> implements IBaseView {
        private boolean isLook;
        private ObjectUserInfo objectUserInfo;
        private ImageView imageView;
        private ContactUserInfo contactUserInfo;
        private int position;
        public ClickListener(FragmentActivity fragmentActivity, boolean isLook, int position, ContactUserInfo dataInfo, ImageView imageView) {
            super(fragmentActivity);
            this.isLook = isLook;
            this.position = position;
            this.imageView = imageView;
            this.contactUserInfo = dataInfo;
            // The user info reference is taken once at construction and is not re-read when the
            // click happens.
            this.objectUserInfo = contactUserInfo.getUserInfo();
        }

        @Override
        public ContactsPresenter createPresenter() {
            return new ContactsPresenter();
        }

        @Override
        public void onNoDoubleClick(View v) {

            // When isLook is true or the state equals 2, the play screen opens and online status
            // is never checked.
            if (isLook||objectUserInfo.getState() == 2) {
                UIHelper.startPlayActivity("Contacts_likedMe_upgrade_success",0);
            }else {
                if (!contactUserInfo.isOnlineStatus()){
                    // Copies the row's ObjectUserInfo fields one by one into an AppUserInfo, the
                    // type SayHiActivity receives under the "appUserInfo" extra.
                    AppUserInfo appUserInfo  = new AppUserInfo();
                    appUserInfo.setUserId(objectUserInfo.getUserId());
                    appUserInfo.setGender(objectUserInfo.getGender());
                    appUserInfo.setAvatar(objectUserInfo.getAvatar());
                    appUserInfo.setVipFlag(objectUserInfo.isVipFlag());
                    appUserInfo.setNickName(objectUserInfo.getNickName());
                    appUserInfo.setBirthday(objectUserInfo.getBirthday());
                    appUserInfo.setBoostFlag(objectUserInfo.isBoostFlag());
                    appUserInfo.setCountryName(objectUserInfo.getCountryName());
                    appUserInfo.setStateName(objectUserInfo.getStateName());
                    appUserInfo.setCityName(objectUserInfo.getCityName());
                    Intent intent = new Intent(App.mContext, SayHiActivity.class);
                    intent.putExtra("isSayHi",contactUserInfo.isSayHi());
                    intent.putExtra("appUserInfo",appUserInfo);
                    // The activity starts from the application context, not an activity, so
                    // Android requires FLAG_ACTIVITY_NEW_TASK here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("position",position);
                    App.mContext.startActivity(intent);
                    // Returning here keeps an offline contact from logging the call event or
                    // reaching the presenter.
                    return;
                }
                Tools.statisticsEvent("video_call_contacts_check", new HashMap<>());
                mPresenter.pointMatch(new UserCallInfo(objectUserInfo.getUserId()));
            }
        }

        @Override
        public void findDataCallBack(Result result, Object requestParams) {
            // A response counts only when isSuccess, code 200 and non-empty data all hold;
            // otherwise the toast shows the result, with network_request_failed as the fallback
            // string.
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                UserAttrInfo userAttrInfo = new Gson().fromJson(result.getData(),UserAttrInfo.class) ;


                // The coin check is strict: 99 coins opens the sale page with "99" in the bundle,
                // while exactly 100 goes on to the online check.
                if (userAttrInfo.getCoins() < 100){
                    Bundle bundle = new Bundle();
                    bundle.putString("coins", String.valueOf(userAttrInfo.getCoins()));
                    ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
                }else {
                    // Online status is re-checked from the fresh server data rather than the row's
                    // cached flag, since the contact may have gone offline after the row was
                    // drawn.
                    if (userAttrInfo.isOnlineStatus()){
                        UserCallInfo userCallInfo = (UserCallInfo)requestParams;
                        RongCallKit.startSingleCall(mActivity,userCallInfo.getUserId(),RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                    }else {
                        // Clearing the flag and showing the say-hi icon sends this contact's next
                        // click down the SayHiActivity branch.
                        contactUserInfo.setOnlineStatus(false);
                        imageView.setImageResource(R.mipmap.contacts_sayhi);
                    }
                }
            }else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }

        }
    }
}
