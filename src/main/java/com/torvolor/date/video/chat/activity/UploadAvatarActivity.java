/*
 * Overrides how the shared avatar-upload screen builds its result: it takes the signed-in user's
 * info from AppUserManager, sets the new avatar and face flag on that object, and returns it as
 * BasicInfo.
 */
package com.torvolor.date.video.chat.activity;

import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.manager.AppUserManager;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.torvolor.date.video.chat.entity.AppUserInfo;

/**
 * 重写上传头像界面
 */
@Route(path = "/app/UploadAvatarActivity")
public class UploadAvatarActivity extends com.elvirio.main.activity.UploadAvatarActivity {

    @Override
    protected BasicInfo getBasicInfo(String avatar, int faceFlag) {
        AppUserInfo appUserInfo = (AppUserInfo) AppUserManager.Instance().getUserInfo();
        appUserInfo.setAvatar(avatar);
        appUserInfo.setFaceFlag(faceFlag);
        return appUserInfo;
    }

}
