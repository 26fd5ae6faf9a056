/*
 * Shows a rotating banner of a user's photos, then asks for a nearby user and opens a call screen
 * for that user. initViews reads the serialized "userPreviewInfo" extra and hands its URL list to
 * an auto-playing banner, which draws each URL as a round thumbnail. Each resume schedules
 * runnable on handler. If the screen stays resumed for 3000 ms, the presenter runs findNearUserV2,
 * and findDataCallBack turns its reply into a "CardCall" deep link launched with ACTION_VIEW.
 * onPause and onDestroy drop a request that has not fired yet.
 */
package com.torvolor.date.video.chat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.view.AppViewBanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.entity.UserPreviewInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.List;

public class RandomVideoActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView {

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * runnable runs on the main looper.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The reply arrives in findDataCallBack, which acts only on replies tagged with this
            // request's name.
            mPresenter.findNearUserV2("1,2", false);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarStyle(false);
    }

    @Override
    protected boolean onMyCreate(@Nullable Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_random_video);
        return true;
    }

    @Override
    protected void initViews() {
        // The extra must be present, because its URL list is read without a null check.
        UserPreviewInfo userPreviewInfo = (UserPreviewInfo) super.getIntent().getSerializableExtra("userPreviewInfo");
        AppViewBanner banner = super.findViewById(R.id.activity_random_video_banner_view);
        initAppViewBanner(banner, userPreviewInfo.getUrlList());
    }

    private void initAppViewBanner(AppViewBanner banner, List<String> urlList) {
        banner.setBannerStyle(0);
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setViewResultListener(new AppViewBanner.ViewResultListener<String>() {

            @Override
            public View getViewResult(String message) {
                ImageView imageView = new ImageView(App.mContext);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.svg_man_circle_avatar_nor);
                requestOptions = requestOptions.transform(new CircleCrop(), new CenterCrop());
                // For "a.jpg" this loads "a.jpg?x-oss-process=image/resize,m_fixed,h_80,w_80",
                // which asks for a fixed 80 by 80 pixel image that Glide then crops to a circle.
                String url = getCropAvatar(message, 80);
                Glide.with(App.mContext).load(url).apply(requestOptions).into(imageView);
                return imageView;
            }

            public String getCropAvatar(String url, int w) {
                // An empty URL is returned unchanged, without the resize suffix.
                if (!StringUtils.isEmpty(url)) {
                    url += "?x-oss-process=image/resize,m_fixed,h_" + w + ",w_" + w;
                }
                return url;
            }
        });

        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setBanners(urlList);
        banner.start();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDelayClick(View v) {

    }

    @Override
    public void findDataCallBack(Result result, Object callBackData) {
        // Failed replies, other codes and other tags are ignored, so nothing opens.
        if (result.isSuccess() && result.getCode() == 200
                && "findNearUserV2".equals(result.getTag())) {
            UserDetailInfo userDetailInfo = new Gson().fromJson(result.getData(), UserDetailInfo.class);
            // The scheme is torvolor and the host is this app's process name. Uri.Builder
            // percent-encodes each query value, so a nickname with spaces or '&' stays one
            // parameter.
            Uri uri = Uri.parse("torvolor://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("CardCall")
                    .appendPath("params")
                    .appendQueryParameter("userId", userDetailInfo.getBaseInfo().getUserId())
                    .appendQueryParameter("avatarUrl", userDetailInfo.getBaseInfo().getAvatar())
                    .appendQueryParameter("nickName", userDetailInfo.getBaseInfo().getNickName())
                    .appendQueryParameter("gender", String.valueOf(userDetailInfo.getBaseInfo().getGender()))
                    .appendQueryParameter("birthday", userDetailInfo.getBaseInfo().getBirthday())
                    .build();
            super.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void onResume() {
        // Every resume posts the request again for 3000 ms later; onPause removes a pending post.
        handler.postDelayed(runnable, 3000);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancels the pending request when the screen leaves, so the next onResume starts a fresh
        // 3000 ms wait.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
