/*
 * Asks for storage or location permission through EasyPermissions and sends the outcome to hooks
 * that subclasses override. requestPermission builds the request and its rationale from the
 * request code, and onRequestPermissionsResult passes the system result to EasyPermissions, which
 * calls back onPermissionsGranted or onPermissionsDenied. A grant calls requestLocationData or
 * showResourceSelectDialog. A permanent denial opens the app settings dialog with the same request
 * code, so returning from settings comes back through onActivityResult, which checks again and
 * either calls the hook or shows a toast.
 */
package com.elvirio.library.activity;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 权限有关操作
 */
public abstract class BaseBasicPermissionActivity extends BaseActivity
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * These codes pick the flow throughout and are also passed to the settings dialog, so they
     * must not clash with other request codes an activity uses.
     */
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10020;// 写文件权限
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10030;// 定位权限

    /**
     * Any code other than the location code gets the storage permission and the storage rationale;
     * for example, 10020 requests only WRITE_EXTERNAL_STORAGE.
     */
    protected void requestPermission(int requestCode) {
        String appName = UIHelper.getString(R.string.app_name);
        String[] storage = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] location = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        PermissionRequest request = new PermissionRequest.Builder(this, requestCode,
                requestCode == PERMISSION_REQUEST_LOCATION_CODE ? location
                        : storage)
                .setRationale(UIHelper.getString(requestCode == PERMISSION_REQUEST_LOCATION_CODE
                        ? R.string.lab_permission_location : R.string.lab_permission_lib, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel).build();
        EasyPermissions.requestPermissions(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, none of the EasyPermissions callbacks below would ever be
        // called.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Codes other than these two are ignored.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            requestLocationData();
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            showResourceSelectDialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // After a permanent denial the system no longer shows its prompt, so the user is sent to
        // app settings. Otherwise the same request is made again, so each ordinary denial leads to
        // another prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String name = UIHelper.getString(requestCode == PERMISSION_REQUEST_LOCATION_CODE
                    ? R.string.lab_location : R.string.lab_storage);
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, name))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode).build().show();
        } else {
            requestPermission(requestCode);
        }
    }

    /**
     * Only logs; it does not request or call any hook itself.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, perms)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perms)) {
                UIHelper.log("读取权限获取成功.");
            } else {
                UIHelper.log("再次请求读取权限.");
            }
        }
    }

    /**
     * Shows a toast naming location for the location code and storage for any other code.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        int permission = requestCode == PERMISSION_REQUEST_LOCATION_CODE
                ? R.string.lab_location : R.string.lab_storage;
        UIHelper.showToast(
                UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(permission)));
    }

    /**
     * Empty hooks that run once the matching permission is granted; subclasses override them.
     */
    public void showResourceSelectDialog() { }

    public void requestLocationData() {
    }

    /**
     * The settings dialog reports back here with its request code, so the permission is checked
     * again rather than trusting resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, perms)) {
                requestLocationData();
            } else {
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perms)) {
                showResourceSelectDialog();
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // Called for every request code, after the permission handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
