/*
 * Registration step that shows the chosen avatar and uploads it. loadData and loadImage draw the
 * local image with Glide, using a gender-based placeholder and 18 dp rounded corners, and enable
 * continue only when an avatar path is set. Continue advances the activity, or opens the picker
 * when there is no avatar. startNetworkCheck uploads the local file through OssUploadUtils. When
 * the callback arrives, it replaces the avatar with the returned name and calls submitData on the
 * UI thread.
 */
package com.elvirio.sign.fragment;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SourceType;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.OssUploadUtils;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.ResourceSelectDialog;
import com.elvirio.sign.R;
import com.elvirio.sign.activity.RegisterActivity;
import com.elvirio.sign.presenter.SignPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class RegisterAvatarUploadFragment extends BaseRegisterPermissionFragment<IBaseView, SignPresenter> implements IBaseView {


    private ImageView avatarView;
    private View continueView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_avatar_upload, container, false);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        continueView = v.findViewById(R.id.fragment_register_continue_view);
        avatarView = v.findViewById(R.id.fragment_register_avatar_iv);
        initListener();
        // Must follow super.initViews and the view lookups, because loadData reads basicInfo and
        // writes to both views.
        loadData();
    }

    @Override
    protected void loadData() {
        String avatar = basicInfo.getAvatar();
        if (!StringUtils.isEmpty(avatar)) {
            int gender = basicInfo.getGender();
            // The placeholder shows while Glide loads, chosen from the gender stored in basicInfo.
            int defaultResId = Tools.getUserGenderAvatarBigImg(gender);
            int radius = Tools.dip2px(18);
            RoundedCorners roundedCorners = new RoundedCorners(radius);
            RequestOptions options = new RequestOptions().placeholder(defaultResId).transform(roundedCorners);
            Glide.with(App.mContext)
                    .load(avatar)
                    .apply(options)
                    .into(avatarView);
            // Continue is enabled only when an avatar string exists; the file itself is not
            // checked here.
            continueView.setEnabled(true);
        } else {
            continueView.setEnabled(false);
        }
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_continue_view) {
            String avatar = basicInfo.getAvatar();
            // Re-checked on click, so an empty avatar sends the user to the picker instead of
            // advancing.
            if (!StringUtils.isEmpty(avatar)) {
                RegisterActivity activity = super.getRegisterActivity();
                activity.continueRegister();
            } else {
                showResourceSelectDialog();
            }
        }
    }

    @Override
    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    @Override
    public void showResourceSelectDialog() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The permission is checked against the activity here, not the application context.
        if (!UIHelper.isHasPermission(mActivity, perms)) { //有读写权限才可以选择图片
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            ResourceSelectDialog dialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.addPhoto);
            dialog.setArguments(bundle);
            dialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> uris) {
                    if (uris != null && uris.size() > 0) {
                        loadImage(uris.get(0));
                    }
                }
            });
            // Unlike the select step, the dialog goes through the activity's fragment manager.
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "resourceSelectDialog");
            transaction.commitAllowingStateLoss();
        }
    }


    private void loadImage(Uri uri) {
        String path = Tools.getPathForUri(uri);
        if (!StringUtils.isEmpty(path)) {
            // The avatar stays a local path until startNetworkCheck swaps in the uploaded name.
            basicInfo.setAvatar(path);

            int gender = basicInfo.getGender();
            int defaultResId = Tools.getUserGenderAvatarBigImg(gender);
            int radius = Tools.dip2px(18);
            RoundedCorners roundedCorners = new RoundedCorners(radius);
            RequestOptions options = new RequestOptions().placeholder(defaultResId).transform(roundedCorners);
            Glide.with(App.mContext)
                    .load(path)
                    .apply(options)
                    .into(avatarView);
            continueView.setEnabled(true);
        } else {
            // Continue is disabled, but any earlier avatar string is left in basicInfo.
            continueView.setEnabled(false);
        }
    }

    @Override
    public String getMessage() {
        String avatar = basicInfo.getAvatar();
        // A non-null result blocks startNetworkCheck. This method itself shows nothing.
        if (StringUtils.isEmpty(avatar)) {
            return UIHelper.getString(R.string.please_upload_an_avatar);
        }
        return null;
    }

    @Override
    public void startNetworkCheck() {
        String message = getMessage();
        // With a message pending, the method returns without uploading or showing anything.
        if (StringUtils.isEmpty(message)) {//开启网络请求
            // This dialog is dismissed only inside the UI-thread runnable below.
            super.showDialog(false);
            final List<String> imageFiles = new ArrayList<>();
            // Upload results are keyed by file index, so they can arrive in any order. Access is
            // synchronized because the callback hands its result to the UI thread and may run on
            // another thread.
            final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
            imageFiles.add(basicInfo.getAvatar());
            new OssUploadUtils() {
                @Override
                public void uploadCallback(String fileName, int index) {
                    synchronized (imgNetWorkUrls) {
                        // A repeated index overwrites its entry instead of adding one, so the
                        // count below cannot overshoot.
                        imgNetWorkUrls.put(index, fileName);
                        // With one file, the first callback completes the set: the size goes from
                        // 0 to 1, which matches imageFiles.size() of 1.
                        if (imgNetWorkUrls.size() == imageFiles.size()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    // valueAt(0) is the entry with the smallest key, here the only
                                    // uploaded name. An empty name shows the failure toast and
                                    // keeps the local path as the avatar.
                                    String stringUrl = imgNetWorkUrls.valueAt(0);
                                    if (!StringUtils.isEmpty(stringUrl)) {
                                        basicInfo.setAvatar(stringUrl);
                                        getRegisterActivity().submitData();
                                    } else {
                                        UIHelper.showToast(R.string.image_upload_failed);
                                    }
                                }
                            });
                        }
                    }
                }
            }.uploadImgPath(imageFiles);
        }

    }


    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {

    }

    @Override
    public boolean isNetworkCheck() {
        // Tells the caller to run startNetworkCheck, which uploads before submitting.
        return true;
    }

}
