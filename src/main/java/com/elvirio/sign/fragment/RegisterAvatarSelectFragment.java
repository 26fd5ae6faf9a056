/*
 * Registration step in which the user picks an avatar. Tapping the upload view opens the picker if
 * storage permission is held; otherwise it requests the permission, and the base class reopens the
 * picker once it is granted. The first selected image's file path becomes the avatar in the shared
 * BasicInfo, and the activity is told to continue. The step reports no message and asks for no
 * network check, so nothing is uploaded here.
 */
package com.elvirio.sign.fragment;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SourceType;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.ResourceSelectDialog;
import com.elvirio.sign.R;
import com.elvirio.sign.activity.RegisterActivity;
import com.elvirio.sign.presenter.SignPresenter;

import java.util.ArrayList;

public class RegisterAvatarSelectFragment extends BaseRegisterPermissionFragment<IBaseView, SignPresenter> implements IBaseView {


    private View uploadView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_avatar_select, container, false);
    }

    @Override
    protected void initViews(View v) {
        // Must run first so basicInfo is loaded before any click can reach loadImage.
        super.initViews(v);

        uploadView = v.findViewById(R.id.fragment_register_upload_view);
        initListener();
    }

    @Override
    protected void initListener() {
        uploadView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_upload_view) {
            showResourceSelectDialog();
        }
    }


    @Override
    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    @Override
    public void showResourceSelectDialog() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Checked on every tap, so the request flow repeats until the permission is granted.
        if (!UIHelper.isHasPermission(App.mContext, perms)) { //有读写权限才可以选择图片
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            ResourceSelectDialog dialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            // SourceType.addPhoto tells the dialog which kind of resource to offer.
            bundle.putSerializable("sourceType", SourceType.addPhoto);
            dialog.setArguments(bundle);
            dialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {
                @Override
                public void onResourceSelect(ArrayList<Uri> uris) {
                    // Only the first selected uri is used; a null or empty selection does nothing.
                    if (uris != null && uris.size() > 0) {
                        loadImage(uris.get(0));
                    }
                }
            });
            // The child fragment manager ties the dialog to this fragment. commitAllowingStateLoss
            // does not throw if the state has already been saved.
            FragmentManager fragmentManager = super.getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "resourceSelectDialog");
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * If the uri resolves to no path, the avatar is left unchanged and the step does not advance,
     * without any message.
     */
    private void loadImage(Uri uri) {
        String path = Tools.getPathForUri(uri);
        if (!StringUtils.isEmpty(path)) {
            basicInfo.setAvatar(path);
            RegisterActivity activity = super.getRegisterActivity();
            activity.continueRegister();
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
    public String getMessage() {
        // Null means the step has nothing to report.
        return null;
    }

    @Override
    public boolean isNetworkCheck() {
        // No upload happens at this step; the stored avatar is still a local path.
        return false;
    }
}
