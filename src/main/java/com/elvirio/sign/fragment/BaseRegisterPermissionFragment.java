/*
 * Runs the storage and location permission flow for registration steps through EasyPermissions.
 * requestPermission asks for either storage or location, chosen by the request code. Results are
 * forwarded to EasyPermissions, which calls back here; a grant runs requestLocationData or
 * showResourceSelectDialog, empty hooks that subclasses override. A permanent denial opens the app
 * settings dialog under the same request code, so onActivityResult re-checks the permission on
 * return and then either runs the same hook or shows the denial toast.
 */
package com.elvirio.sign.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elvirio.library.application.App;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class BaseRegisterPermissionFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseRegisterFragment<V, T> implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10021;
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;


    /**
     * Any code other than the location code gets the storage permission and the lab_permission_lib
     * rationale. For example, 10021 asks for WRITE_EXTERNAL_STORAGE; 10031 asks for both fine and
     * coarse location with lab_permission_location.
     */
    protected void requestPermission(int requestCode) {
        String appName = UIHelper.getString(R.string.app_name);
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        int rationaleId = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_permission_location : R.string.lab_permission_lib;
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(UIHelper.getString(rationaleId, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, EasyPermissions never calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Request codes other than the two known ones are ignored.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            requestLocationData();
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            showResourceSelectDialog();
        }
    }

    /**
     * Empty hook that subclasses override to act once location is granted.
     */
    public void requestLocationData() {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial leads to the system settings screen, because asking again would show
        // no prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String name = UIHelper.getString(requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage);
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, name))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        } else {
            // A denial that is not permanent triggers a fresh request at once, with the rationale
            // again.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs whether the permission is already held; it starts no further step.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, perms)) { //成功
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perms)) { //成功
                UIHelper.log("读取权限获取成功.");
            } else {
                UIHelper.log("再次请求读取权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Any code other than the location code is reported as storage. This toast also serves
        // onActivityResult when the permission is still missing after settings.
        int nameId = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? R.string.lab_location : R.string.lab_storage;
        String msg = UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(nameId));
        UIHelper.showToast(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on return from the app settings dialog: a grant triggers the same hook as
        // onPermissionsGranted, and a refusal shows the denial toast.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, perms)) { //成功
                requestLocationData();
            } else {
                onRationaleDenied(requestCode);
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, perms)) { //成功
                showResourceSelectDialog();
            } else {
                onRationaleDenied(requestCode);
            }
        }
        // Called after the checks, so request codes not handled here still reach the base
        // fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Empty hook that the avatar fragments override to open the image picker.
     */
    public void showResourceSelectDialog() {

    }
}
