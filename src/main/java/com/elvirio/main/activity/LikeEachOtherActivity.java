/*
 * Shows a match screen in a full-window, dialog-like layout. It reads the other user's id,
 * nickname, gender and avatar from the query of the launching intent's data uri. It shows both
 * users' round avatars and lets a VIP user send a first text message to that id. A non-VIP user
 * who taps send is taken to an upgrade page, while "later" just closes the screen. If no current
 * user info is present, the screen finishes at once. Statistics events are logged on display, on
 * send and on return.
 */
package com.elvirio.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.main.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class LikeEachOtherActivity extends BaseActivity {

    private EditText contentEt;
    private View startChatView;
    private View laterView;

    // 用户信息
    private String userId;
    private String nickName;
    private String userAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(true);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_like_each_other);
        activityDialogStyle();
        return true;
    }

    private void activityDialogStyle() {
        // Fills the window and ignores touches outside, so only the two buttons close the screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        // The intent must carry a data uri; without one the first getQueryParameter call throws.
        // Missing parameters come back as null.
        Uri uri = getIntent().getData();
        Tools.statisticsEvent("Match");
        userId = uri.getQueryParameter("userId");
        nickName = uri.getQueryParameter("nickName");
        String gender = uri.getQueryParameter("gender");
        userAvatar = uri.getQueryParameter("avatarUrl");
        BasicInfo basicInfo = AppUserManager.Instance().getUserInfo();
        // Returning right after finish keeps the rest of this method from using the missing user
        // info.
        if (null == basicInfo) {
            finish();
            return;
        }
        contentEt = findViewById(R.id.activity_like_each_other_content_et);
        startChatView = findViewById(R.id.activity_like_each_other_send_now_bt);
        // 未传性别时默认为 2
        int sex = StringUtils.isEmpty(gender) ? 2 : Integer.parseInt(gender);
        laterView = findViewById(R.id.activity_like_each_other_later_bt);
        ImageView rightIv = findViewById(R.id.activity_like_each_other_right_iv);
        ImageView leftIv = findViewById(R.id.activity_like_each_other_left_iv);
        // The other user goes on the right and the current user on the left, both asked for at a
        // 150 by 150 size.
        setUserAvatar(sex, rightIv, getCropAvatar(userAvatar, 150));
        String avatarUrl = basicInfo.getCropUrl(150);
        setUserAvatar(basicInfo.getGender(), leftIv, avatarUrl);
    }

    private void setUserAvatar(int sex, ImageView userAvatarIv, String avatarUrl) {
        // The gender-based image is the placeholder while the avatar loads.
        int imgId = Tools.getUserGenderAvatarSvgCircleImg(sex);
        RequestOptions requestOptions = new RequestOptions().placeholder(imgId);
        requestOptions = requestOptions.transform(new CircleCrop(), new CenterCrop());
        Glide.with(App.mContext).load(avatarUrl).apply(requestOptions).into(userAvatarIv);
    }

    public String getCropAvatar(String avatar, int size) {
        if (!StringUtils.isEmpty(avatar)) {
            // For example "a.jpg" with size 150 becomes
            // "a.jpg?x-oss-process=image/resize,m_fixed,h_150,w_150". A null or empty avatar is
            // returned unchanged.
            avatar += "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;
        }
        return avatar;
    }

    @Override
    protected void initListener() {
        startChatView.setOnClickListener(new ClickListener());
        laterView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_like_each_other_send_now_bt) {
            // Only VIP users may send here; everyone else takes the upgrade branch below.
            if (AppUserManager.Instance().isVipFlag()) {
                String content = contentEt.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    UIHelper.showToast(R.string.not_submit_content);
                    return;
                }
                Tools.statisticsEvent("Match_send");
                TextMessage textMessage = TextMessage.obtain(content);
                // The message goes to a private conversation whose target is the userId read from
                // the uri.
                Message message = Message.obtain(userId, Conversation.ConversationType.PRIVATE, textMessage);
                // The callback bodies are empty, so a success or error changes nothing here. The
                // screen finishes right after the send is issued, without waiting for it.
                RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                    }
                });
                finish();
            } else {
                String pageId = "Match_upgrade_success";
                // The match screen stays open underneath the upgrade page.
                UIHelper.startPlayActivity(pageId, 0);
            }
        } else if (v.getId() == R.id.activity_like_each_other_later_bt) {
            Tools.statisticsEvent("Match_returnhome");
            finish();
        }
    }

}
