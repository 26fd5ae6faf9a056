/*
 * Builds the contacts screen from an inherited contacts fragment and adds the signed-in user's
 * avatar to the left slot of the header. initViews loads the avatar before it hands the view to
 * the parent. initListener attaches the click handler after the parent's own listeners.
 * onDelayClick opens the user's own detail page for taps on that avatar and passes every other
 * view to the parent.
 */
package com.torvolor.date.video.chat.fragment;

import android.view.View;
import android.widget.ImageButton;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.fragment.NormalBaseFragment;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.Tools;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torvolor.date.video.chat.R;

/**
 * 联系人fragment
 */
public class ContactsFragment extends com.elvirio.contacts.fragment.ContactsFragment {

    private ImageButton leftView;

    @Override
    protected NormalBaseFragment getContactsChildFragment() {
        // Each call returns a fresh child instance for the parent class to use.
        return new ContactsChildFragment();
    }

    @Override
    protected void initViews(View parentView) {
        leftView = parentView.findViewById(R.id.header_layout_left_operate_view);

        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        // The gender-based image is a placeholder, shown while the URL from getCropUrl(80) loads
        // and kept if that load fails.
        int genderDefaultImg = Tools.getUserGenderAvatarSvgTransparentCircleImg(userInfo.getGender());

        RequestOptions options = new RequestOptions()
                .placeholder(genderDefaultImg)
                .transform(new CircleCrop(), new CenterCrop());

        // Because Glide is given the application context rather than this fragment, the load is
        // not tied to the fragment's lifecycle.
        Glide.with(App.mContext).load(userInfo.getCropUrl(80)).apply(options).into(leftView);

        leftView.setVisibility(View.VISIBLE);
        super.initViews(parentView);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // leftView is assigned only in initViews, so this relies on initViews having run before
        // initListener.
        leftView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.header_layout_left_operate_view) {
            ARouter.getInstance().build("/app/MeDetailActivity").navigation();
        } else {
            super.onDelayClick(view);
        }

    }
}
