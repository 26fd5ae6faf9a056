/*
 * Requests camera, microphone and storage together for video recording, or location, through
 * EasyPermissions, asking only for what is still missing. requestPermission gathers the missing
 * permissions and their display names, joins the names with "、" into the rationale, and starts the
 * request. System results go through EasyPermissions to onPermissionsGranted, which calls
 * requestVideoRecord or requestLocationData only once every needed permission is held, or to
 * onPermissionsDenied. That method either opens the settings dialog listing the permanently denied
 * permissions or asks again. onActivityResult rechecks after settings and calls the hook or shows
 * a toast through onRationaleDenied.
 */
package com.elvirio.library.activity;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 权限有关操作
 */
public abstract class BaseVideoPermissionActivity extends BaseActivity
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * The location code has the same value as the one in BaseBasicPermissionActivity.
     */
    protected static final int PERMISSION_REQUEST_VIDEO_CODE = 10040;// 视频录制权限
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10030;// 定位权限

    /**
     * For the video code, each of the three permissions is checked on its own and only the missing
     * ones are added. For location, only fine location is checked, and if it is missing both fine
     * and coarse are requested under one "location" name.
     */
    protected void requestPermission(int requestCode) {
        List<String> deniedPermissionName = new ArrayList<>();// 头部提示信息
        List<String> deniedPermissions = new ArrayList<>();// 拒绝的权限列表
        if (requestCode == PERMISSION_REQUEST_VIDEO_CODE) {
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.CAMERA)) {
                deniedPermissionName.add(UIHelper.getString(R.string.lab_camera));
                deniedPermissions.add(Manifest.permission.CAMERA);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.RECORD_AUDIO)) {
                deniedPermissionName.add(UIHelper.getString(R.string.lab_audio));
                deniedPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                deniedPermissionName.add(UIHelper.getString(R.string.lab_storage));
                deniedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                deniedPermissionName.add(UIHelper.getString(R.string.lab_location));
                deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                deniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        // Nothing missing, or a code other than these two: there is nothing to ask for.
        if (deniedPermissionName.isEmpty()) {
            return;
        }
        // Joins the names in check order; for example, with camera granted but audio and storage
        // missing, this gives audio name + "、" + storage name.
        String deniedPermission = deniedPermissionName.get(0);
        for (int i = 1; i < deniedPermissionName.size(); i++) {
            deniedPermission += "、" + deniedPermissionName.get(i);
        }

        // The request holds only the missing permissions, not the full set for the feature.
        PermissionRequest request = new PermissionRequest.Builder(this, requestCode,
                deniedPermissions.toArray(new String[0]))
                .setRationale(UIHelper.getString(R.string.lab_permission_video, deniedPermission))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel).build();
        EasyPermissions.requestPermissions(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A grant can cover only part of a request, so everything needed is checked again, and the
        // hook runs only when all of it is held.
        if (requestCode == PERMISSION_REQUEST_VIDEO_CODE) {
            String[] needed = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, needed)) {
                requestVideoRecord();
            }
        } else if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] needed = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, needed)) {
                requestLocationData();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Each permission in perms is tested alone, so the dialog names only the permanently
        // denied ones, in the order EasyPermissions lists them. Fine and coarse both map to the
        // location name, so if both are permanently denied, that name appears twice.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            StringBuffer deniedPermission = new StringBuffer();
            for (String permission : perms) {
                List<String> perm = new ArrayList<>();
                perm.add(permission);
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perm)) {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        String camera = UIHelper.getString(R.string.lab_camera);
                        // The separator is added only when something is already in the buffer, so
                        // the first name has no leading "、".
                        if (!StringUtils.isEmpty(deniedPermission.toString())) {
                            camera = "、" + camera;
                        }
                        deniedPermission.append(camera);
                    } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                        String audio = UIHelper.getString(R.string.lab_audio);
                        if (!StringUtils.isEmpty(deniedPermission.toString())) {
                            audio = "、" + audio;
                        }
                        deniedPermission.append(audio);
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        String storage = UIHelper.getString(R.string.lab_storage);
                        if (!StringUtils.isEmpty(deniedPermission.toString())) {
                            storage = "、" + storage;
                        }
                        deniedPermission.append(storage);
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                            || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                        String location = UIHelper.getString(R.string.lab_location);
                        if (!StringUtils.isEmpty(deniedPermission.toString())) {
                            location = "、" + location;
                        }
                        deniedPermission.append(location);
                    }
                }
            }
            String permissionName = deniedPermission.toString();
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, permissionName))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode).build().show();
        } else {
            // Asking again rebuilds the list, so permissions granted meanwhile are left out.
            requestPermission(requestCode);
        }
    }

    /**
     * Only logs the current state; it starts no request and calls no hook.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_VIDEO_CODE) {
            String[] needed = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, needed)) {
                UIHelper.log("视频录制权限获取成功.");
            } else {
                UIHelper.log("再次请求视频录制权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] needed = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, needed)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // For video the toast lists only the permissions still missing at this moment, using the
        // same joining rule; for location it always names location; any other code shows nothing.
        if (requestCode == PERMISSION_REQUEST_VIDEO_CODE) {
            StringBuffer deniedPermission = new StringBuffer();
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.CAMERA)) {
                String camera = UIHelper.getString(R.string.lab_camera);
                if (!StringUtils.isEmpty(deniedPermission.toString())) {
                    camera = "、" + camera;
                }
                deniedPermission.append(camera);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.RECORD_AUDIO)) {
                String audio = UIHelper.getString(R.string.lab_audio);
                if (!StringUtils.isEmpty(deniedPermission.toString())) {
                    audio = "、" + audio;
                }
                deniedPermission.append(audio);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String storage = UIHelper.getString(R.string.lab_storage);
                if (!StringUtils.isEmpty(deniedPermission.toString())) {
                    storage = "、" + storage;
                }
                deniedPermission.append(storage);
            }
            String permissionName = deniedPermission.toString();
            UIHelper.showToast(
                    UIHelper.getString(R.string.lab_permission_not_title, permissionName));
        } else if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            UIHelper.showToast(
                    UIHelper.getString(R.string.lab_permission_not_title,
                            UIHelper.getString(R.string.lab_location)));
        }
    }

    /**
     * Empty hooks called once all permissions for their feature are held; subclasses override
     * them.
     */
    public void requestVideoRecord() { }

    public void requestLocationData() { }

    /**
     * Reached when the settings dialog returns with its request code; every needed permission is
     * checked again, and the hook runs or onRationaleDenied shows the toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_REQUEST_VIDEO_CODE) {
            String[] needed = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, needed)) {
                requestVideoRecord();
            } else {
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] needed = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, needed)) {
                requestLocationData();
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // Runs for every request code, after the permission checks.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
