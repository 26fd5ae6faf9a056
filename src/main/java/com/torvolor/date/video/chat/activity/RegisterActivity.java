/*
 * Adapts the shared sign-up activity to this app by supplying its step fragments in order, the
 * route path "/app/MainActivity" and the splash class name. The base screen is built only when a
 * "basicInfo" parcelable extra is present.
 */
package com.torvolor.date.video.chat.activity;

import com.elvirio.sign.activity.SplashActivity;
import com.elvirio.sign.fragment.BaseRegisterFragment;
import com.elvirio.sign.fragment.RegisterAvatarSelectFragment;
import com.elvirio.sign.fragment.RegisterAvatarUploadFragment;
import com.elvirio.sign.fragment.RegisterBirthDayFragment;
import com.elvirio.sign.fragment.RegisterGenderFragment;
import com.elvirio.sign.fragment.RegisterLocationFragment;
import com.elvirio.sign.fragment.RegisterNickFragment;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册流程
 */

@Route(path = "/app/RegisterActivity")
public class RegisterActivity extends com.elvirio.sign.activity.RegisterActivity {

    @Override
    public List<BaseRegisterFragment> getRegisterFragment() {
        // Each call builds a new list of new fragments, in this order: nick name, gender,
        // birthday, location, avatar choice, avatar upload.
        List<BaseRegisterFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new RegisterNickFragment());
        fragmentList.add(new RegisterGenderFragment());
        fragmentList.add(new RegisterBirthDayFragment());
        fragmentList.add(new RegisterLocationFragment());
        fragmentList.add(new RegisterAvatarSelectFragment());
        fragmentList.add(new RegisterAvatarUploadFragment());
        return fragmentList;
    }

    @Override
    protected void initViews() {
        basicInfo = super.getIntent().getParcelableExtra("basicInfo");
        // Without the extra, super.initViews is skipped and the base views are never set up.
        if (basicInfo != null) {
            super.initViews();
        }
    }

    @Override
    public String getRoutePath() {
        return "/app/MainActivity";
    }

    @Override
    protected String getSplashSimpleName() {
        return SplashActivity.class.getSimpleName();
    }
}
