/*
 * A concrete subclass supplies the call and upgrade screens, and this class handles the header,
 * presence and coins. The partner's id is read once from the intent and then drives the chat-start
 * record, the profile lookup and the call check. A send gate is registered on RongIM's shared
 * instance while the screen lives and removed in onDestroy, so any send in the app passes through
 * it during that time.
 */
package com.elvirio.message.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.entity.PlayEventNameIndex;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.RongUserInfo;
import com.elvirio.library.entity.UserAttrInfo;
import com.elvirio.library.entity.UserCallInfo;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.message.R;
import com.elvirio.message.presenter.MessagePresenter;
import com.elvirio.message.view.AlertMessageDialog;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Chat screen. It hosts Rong's conversation fragment, which shows and sends the messages of the
 * conversation in the intent data (rong://<pkg>/conversation/<type>?targetId=..&title=..[&chatFlag=true]).
 * Only VIP members send; others are offered the upgrade. Each sent text is also reported to the
 * server (automaticResponse), and the header's call button checks coins and presence first.
 */
public abstract class ConversationChatActivity extends BaseMvpActivity<IBaseView, MessagePresenter> implements IBaseView {

    /**
     * Taken from the intent in initViews and reused by chatFlagUpdate, findRongUser and
     * pointMatch. It is never updated after that.
     */
    private String targetId;
    private TextView titleTv;
    private View backView, callView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.conversation_chat_activity);
        return true;
    }

    @Override
    protected void initViews() {
        Uri uri = super.getIntent().getData();
        // The intent data must be a conversation uri carrying targetId. The title query parameter
        // fills the header only until findRongUser replaces it with the partner's nick name.
        targetId = uri.getQueryParameter("targetId");
        titleTv = super.findViewById(R.id.header_layout_content_tv);
        backView = super.findViewById(R.id.header_layout_left_operate_view);
        callView = super.findViewById(R.id.header_layout_right_operate_view);
        titleTv.setText(uri.getQueryParameter("title"));
        // System accounts have no profile to call.
        callView.setVisibility(Tools.isNotFindUserDetail(targetId) ? View.GONE : View.VISIBLE);
        // Set when the chat is opened from a new match: the server records that the chat started.
        if (String.valueOf(true).equals(uri.getQueryParameter("chatFlag"))) {
            // String.valueOf(true) is "true", so only that exact spelling starts the record. For
            // example, chatFlag=TRUE or chatFlag=1 does nothing.
            mPresenter.chatFlagUpdate(true, targetId, false);
        }
        mPresenter.findRongUser(targetId);
        // The listener is an inner class and holds this activity. Setting it on the shared RongIM
        // instance makes it gate sends until onDestroy clears it.
        RongIM.getInstance().setSendMessageListener(new SendMessageListener());
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(clickListener);
        callView.setOnClickListener(clickListener);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.header_layout_left_operate_view) {
            super.finish();
        } else if (view.getId() == R.id.header_layout_right_operate_view) {
            // The UserCallInfo built here is what findDataCallBack later casts from data. A call
            // can start only if the presenter hands the same object back.
            mPresenter.pointMatch(new UserCallInfo(targetId));
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before the base teardown so the singleton stops holding this destroyed activity
        // and stops running its VIP check on later sends.
        RongIM.getInstance().setSendMessageListener(null);
        super.onDestroy();
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    /**
     * findRongUser refreshes the partner's name and avatar; pointMatch opens the coin store below
     * 100 coins, else calls an online partner.
     */
    @Override
    public void findDataCallBack(Result result, Object data) {
        if ("findRongUser".equals(result.getTag())) {
            // A failed lookup shows no message and leaves the title from the uri and Rong's cached
            // profile unchanged.
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                RongUserInfo rongUserInfo = new Gson().fromJson(result.getData(), RongUserInfo.class);
                String cropUrl = rongUserInfo.getCropUrl(80);
                // An empty crop url gives a null avatar Uri, so Rong shows no picture instead of
                // parsing an empty address.
                Uri headUri = StringUtils.isEmpty(cropUrl) ? null : Uri.parse(cropUrl);
                // Refreshing Rong's cache is what makes the hosted conversation fragment show the
                // new name and avatar.
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(rongUserInfo.getUserId(), rongUserInfo.getNickName(), headUri));
                titleTv.setText(rongUserInfo.getNickName());
            }
        } else if ("pointMatch".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                UserAttrInfo userAttrInfo = new Gson().fromJson(result.getData(), UserAttrInfo.class);
                // Worked example: 99 coins opens the store with "coins" set to "99". 100 coins
                // with the partner online starts the call, and 100 coins with the partner offline
                // shows the offline toast.
                if (userAttrInfo.getCoins() < 100) {
                    Bundle bundle = new Bundle();
                    bundle.putString("coins", String.valueOf(userAttrInfo.getCoins()));
                    ARouter.getInstance().build("/pay/CoinsPayActivity").with(bundle).navigation();
                } else if (userAttrInfo.isOnlineStatus()) {
                    startSingleCall((UserCallInfo) data);
                } else {
                    UIHelper.showToast(R.string.conversation_chat_user_offline);
                }
            } else {
                // Only pointMatch failures show a toast. The result goes in so the server's own
                // message can be used when there is one, otherwise the fallback text is shown.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Builds the upgrade offer. Its confirm button opens the play screen named by the subclass's
     * getPlayEventNameIndex.
     */
    private void alertUpgrade() {
        AlertMessageDialog dialog = new AlertMessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", super.getString(R.string.conversation_chat_upgrade_desc));
        bundle.putString("confirmTxt", super.getString(R.string.conversation_chat_upgrade));
        dialog.setArguments(bundle);
        dialog.setOnButtonClickListener(new AlertMessageDialog.OnButtonClickListener() {
            @Override
            public void onConfirmClick() {
                PlayEventNameIndex playEventNameIndex = getPlayEventNameIndex();
                UIHelper.startPlayActivity(playEventNameIndex.getEventName(), playEventNameIndex.getIndex());
            }
        });
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "alertMessageDialog");
        // onSend can fire after the activity has saved its state. A plain commit would then throw
        // IllegalStateException, while this call adds the dialog anyway.
        transaction.commitAllowingStateLoss();
    }

    private class SendMessageListener implements RongIM.OnSendMessageListener {

        /**
         * Returning null keeps the message from being sent.
         */
        @Override
        public Message onSend(Message message) {
            // The VIP flag is read on every send, so a member who upgrades during the chat can
            // send right away without reopening the screen.
            if (!AppUserManager.Instance().isVipFlag()) {
                alertUpgrade();
                return null;
            }
            return message;
        }

        /**
         * errorCode is null when the message went out.
         */
        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
            // Only text messages that went out are reported. Images, voice and failed sends are
            // skipped.
            if (errorCode == null && message.getContent() instanceof TextMessage) {
                String content = ((TextMessage) message.getContent()).getContent();
                // The target id comes from the message itself, with the platform name and this
                // app's name added as fixed extras.
                mPresenter.automaticResponse(content, message.getTargetId(), "Android", getString(R.string.app_name));
            }
            return false;
        }
    }

    /**
     * Starts a call of info's media type to info's user.
     */
    protected abstract void startSingleCall(UserCallInfo info);

    /**
     * Source of the upgrade screen offered to members who may not send.
     */
    protected abstract PlayEventNameIndex getPlayEventNameIndex();
}
