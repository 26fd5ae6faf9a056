/*
 * Has the user pick an avatar photo, checks it for a face through the presenter, uploads it, and
 * saves it as the user's avatar. Submit opens the picker when no photo is held; otherwise it
 * re-checks the held photo. Picking a photo starts the check at once. The check first fetches an
 * access token when none is held, and findDataCallBack drives the rest of the chain: detection,
 * upload, avatar update, face-flag update, then closing the screen. Subclasses supply the
 * BasicInfo built from the uploaded image URL.
 */
package com.elvirio.main.activity;

import android.Manifest;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.activity.BaseBasicPermissionMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SourceType;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.OssUploadUtils;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.ResourceSelectDialog;
import com.elvirio.main.R;
import com.elvirio.main.entity.BaiDuAuthInfo;
import com.elvirio.main.entity.FaceInfo;
import com.elvirio.main.presenter.MainPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * TASK:上传头像页面.
 */
public abstract class UploadAvatarActivity extends BaseBasicPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Token for the detection call, taken from the accountToken extra or fetched later; it is
     * cleared on failures so the next check fetches a new one.
     */
    private String accessToken;

    private ImageView avatarIv;
    private TextView descTv;
    private ImageView errorIv;
    private View submitView;
    /**
     * Local path of the picked photo; while empty, submit opens the picker instead of checking.
     */
    private String userAvatar;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_upload_avatar);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSystemBarTint();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void initViews() {

        accessToken = super.getIntent().getStringExtra("accountToken");
        submitView = super.findViewById(R.id.activity_upload_avatar_submit_ib);
        avatarIv = super.findViewById(R.id.activity_upload_avatar_icon_iv);
        errorIv = super.findViewById(R.id.activity_upload_avatar_error_iv);
        descTv = super.findViewById(R.id.activity_upload_avatar_desc_tv);

        setDefaultUserAvatar();
    }

    /**
     * Closes the screen when no user is stored; otherwise it shows the gender-based placeholder,
     * which is also used to reset the image after a failed check.
     */
    private void setDefaultUserAvatar() {

        BasicInfo userInfo = AppUserManager.Instance().getUserInfo();
        if (userInfo == null) {
            super.finish();
            return;
        }

        int genderDefaultSvgImg = Tools.getUserGenderAvatarSvgCircleImg(userInfo.getGender());
        avatarIv.setImageResource(genderDefaultSvgImg);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {

        if (view.getId() == R.id.activity_upload_avatar_submit_ib) {

            if (StringUtils.isEmpty(userAvatar)) {
                showResourceSelectDialog();
            } else {
                checkImageIdentification(userAvatar);
            }
        }
    }

    @Override
    public void showResourceSelectDialog() {
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission, only the request (PERMISSION_REQUEST_WRITE_CODE) is made and
        // the picker is not shown in this call.
        if (!UIHelper.isHasPermission(App.mContext, perm)) {
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.addPhoto);
            resourceSelectDialog.setArguments(bundle);
            resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> resultList) {
                    // Only the first selected Uri is used; an empty or null result leaves the
                    // screen unchanged.
                    if (resultList != null && resultList.size() > 0) {
                        int gender = AppUserManager.Instance().getUserInfo().getGender();
                        BitmapTransformation circleCropTransform = new CircleCrop();
                        BitmapTransformation centerCropTransform = new CenterCrop();
                        int genderDefaultSvgImg = Tools.getUserGenderAvatarSvgCircleImg(gender);
                        // The gender placeholder is shown while loading, and the image is
                        // circle-cropped then center-cropped.
                        RequestOptions options = new RequestOptions().placeholder(genderDefaultSvgImg).transform(circleCropTransform, centerCropTransform);
                        String selectPath = Tools.getPathForUri(resultList.get(0));
                        // A Uri that resolves to no file path is ignored, so no check starts.
                        if (!StringUtils.isEmpty(selectPath)) {
                            Glide.with(App.mContext).load(selectPath).apply(options).into(avatarIv);
                            descTv.setTextColor(Color.parseColor("#804e4e4e"));
                            checkImageIdentification(selectPath);
                            // Resets the red error state left by a previous failed check.
                            errorIv.setVisibility(View.GONE);
                        }
                    }
                }
            });
            FragmentManager fm = super.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(resourceSelectDialog, "resourceSelectDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    private void checkImageIdentification(String imagePath) {

        // The path is stored before the check, so a later submit re-checks this photo instead of
        // opening the picker.
        userAvatar = imagePath;
        if (StringUtils.isEmpty(accessToken)) {
            // Without a token the presenter fetches one first. Its reply returns this path as the
            // callback's second argument, which findDataCallBack passes on to detection.
            mPresenter.baiDuFaceAuth(imagePath, true);
        } else {
            startBaiDuIdentification(imagePath, accessToken);
        }
    }

    private void startBaiDuIdentification(final String imagePath, String accessToken) {

        // Keeps the token for later checks until a failure clears it.
        this.accessToken = accessToken;

        String imageBase64 = UIHelper.fileToBase64(imagePath);

        mPresenter.startBaiDuIdentification(imageBase64, imagePath, accessToken, true);
    }

    private void startUploadOss(String imagePath) {

        // Shows the progress dialog while uploading; it is dismissed on the UI thread once all
        // URLs have arrived.
        super.showDialog(false);

        final List<String> imageFiles = new ArrayList<>();
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        imageFiles.add(imagePath);

        OssUploadUtils ossUploadUtils = new OssUploadUtils() {
            @Override
            public void uploadCallback(String imgNetWorkUrl, final int index) {

                // Callbacks are guarded by the SparseArray's lock and may arrive off the UI
                // thread; the block fires once every index has reported. With the single file
                // here, that happens on the first callback.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(index, imgNetWorkUrl);
                    if (imgNetWorkUrls.size() == imageFiles.size()) {
                        UploadAvatarActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                String imageUrl = imgNetWorkUrls.valueAt(0);
                                // An empty URL means the upload failed, so a toast is shown
                                // instead of an avatar update.
                                if (!StringUtils.isEmpty(imageUrl)) {
                                    mPresenter.updateUserAvatar(imageUrl);
                                } else {
                                    UIHelper.showToast(R.string.network_request_failed);
                                }
                            }
                        });
                    }
                }
            }
        };
        ossUploadUtils.uploadImgPath(imageFiles);
    }

    @Override
    public void findDataCallBack(Result result, Object o) {

        if (result.isSuccess() && result.getCode() == 200) {

            if ("baiDuFaceAuth".equals(result.getTag())) {

                // Token reply: the parsed access_token and the path carried in o start detection.
                BaiDuAuthInfo authInfo = new Gson().fromJson(result.getData(), BaiDuAuthInfo.class);
                startBaiDuIdentification(o.toString(), authInfo.getAccess_token());
                return;

            } else if ("startBaiDuIdentification".equals(result.getTag())) {

                try {
                    JSONObject jsonObject = new JSONObject(result.getData());
                    // When either the error_msg or the result key is missing, the code falls
                    // through to the end of the method, where the token is cleared and a toast is
                    // shown.
                    if (jsonObject.has("error_msg") && jsonObject.has("result")) {

                        String errorMsg = jsonObject.optString("error_msg");
                        String faceResult = jsonObject.optString("result");

                        // Upload starts only when error_msg is SUCCESS, result is non-empty and
                        // not the literal null, and at least one face was found.
                        if ("SUCCESS".equals(errorMsg) && !StringUtils.isEmpty(faceResult) && !"null".equalsIgnoreCase(faceResult)) {
                            FaceInfo faceInfo = new Gson().fromJson(faceResult, FaceInfo.class);
                            if (faceInfo.getFace_num() >= 1) {
                                startUploadOss(o.toString());
                                return;
                            }
                        }

                        // With no face found, the path is cleared so the next submit opens the
                        // picker again. The token is dropped too: a stale token's error reply
                        // looks the same, and the next check fetches a fresh one.
                        userAvatar = null;
                        accessToken = null;

                        setDefaultUserAvatar();
                        descTv.setTextColor(Color.RED);
                        errorIv.setVisibility(View.VISIBLE);
                        return;
                    }
                } catch (Exception e) {
                    // Parse errors are logged and then fall through to the token reset and toast
                    // at the end.
                    UIHelper.log("百度人脸检测JSON解析错误:" + e.getMessage());
                }

            } else if ("updateFaceFlag".equals(result.getTag())) {
                // Final step: the event bus gets MainTabType.All, then the screen closes.
                UIHelper.log("更新用户人脸识别标记成功." + o);
                EventBusManager.Instance().post(MainTabType.All);
                super.finish();
                return;

            } else if ("updateUserAvatar".equals(result.getTag())) {
                // o holds the uploaded URL. The subclass builds the user info with flag 1, the
                // face-flag update is requested, and the new info is stored.
                BasicInfo userInfo = getBasicInfo(o.toString(), 1);
                mPresenter.updateFaceFlag(true, true);
                AppUserManager.Instance().setAppUserInfo(userInfo);
                return;
            }
        }

        // Reached by any failed reply or any unhandled outcome; the token is dropped so the next
        // check fetches a fresh one.
        accessToken = null;
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    /**
     * Subclasses build the user info from the uploaded image URL; this screen always passes flag
     * 1.
     */
    protected abstract BasicInfo getBasicInfo(String imageUrl, int flag);
}
