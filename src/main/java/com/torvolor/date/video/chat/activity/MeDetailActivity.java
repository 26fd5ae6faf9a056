/*
 * Extends the shared profile detail screen with this app's user-detail model. A successful
 * findWholeUser response is parsed, its base user info is stored with the existing token, and the
 * basic view is drawn with the coin count. The parsed details are kept for the avatar edit route
 * and for getCoins.
 */
package com.torvolor.date.video.chat.activity;

import android.os.Bundle;
import android.view.View;

import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.entity.AppUserInfo;
import com.torvolor.date.video.chat.entity.UserDetailInfo;

import java.lang.reflect.Type;

@Route(path = "/app/MeDetailActivity")
public class MeDetailActivity extends com.elvirio.main.activity.MeDetailActivity {
    private UserDetailInfo userDetailInfo;

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Any other tag, a failed request, or a user without an id falls through to the failure
        // toast.
        if (result.isSuccess() && result.getCode() == 200 && "findWholeUser".equals(result.getTag())) {
            Type type = new TypeToken<UserDetailInfo>() {
            }.getType();
            userDetailInfo = new Gson().fromJson(result.getData(), type);
            AppUserInfo userInfo = userDetailInfo.getBaseInfo();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getUserId())) {
                String authorization = AppUserManager.Instance().getToken();
                // The stored token is passed back unchanged, so only the user info is replaced.
                AppUserManager.Instance().setAppUserInfo(userInfo, authorization);
                initBasicView(userDetailInfo.getCoins());
                return;
            }
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_me_detail_edit_avatar_ib) {
            // Before the details have loaded, tapping the edit button does nothing.
            if (userDetailInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("userDetailInfo", userDetailInfo);
                ARouter.getInstance().build("/app/EditUserActivity").with(bundle).navigation();
            }
        } else {
            super.onDelayClick(view);
        }
    }

    @Override
    protected int getCoins() {
        if (userDetailInfo != null) {
            return userDetailInfo.getCoins();
        }
        // Zero until the details have loaded.
        return 0;
    }
}
