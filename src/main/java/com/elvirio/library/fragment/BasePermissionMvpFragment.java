/*
 * Asks for fine and coarse location access through EasyPermissions and calls requestLocationData
 * once it is granted, either from the permission dialog or on return from the app settings screen.
 * System results are forwarded to EasyPermissions, which then calls onPermissionsGranted or
 * onPermissionsDenied. A permanent denial opens the settings dialog with the same request code, so
 * onActivityResult can check access again; a plain denial asks again. requestLocationData does
 * nothing here and is meant to be overridden.
 */
package com.elvirio.library.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.mvp.presenter.BasePresenter;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Runs the location permission flow through EasyPermissions, as BaseRegisterPermissionFragment does
 * for the register steps. Subclasses override requestLocationData to act once access is granted.
 */
public abstract class BasePermissionMvpFragment<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpFragment<V, T> implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Only requests made with this code lead to requestLocationData, in onPermissionsGranted and
     * in onActivityResult.
     */
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The request code is handed back in the callbacks, so callers pass
     * PERMISSION_REQUEST_LOCATION_CODE for a grant to be acted on; the app name is formatted into
     * the rationale text.
     */
    protected void requestPermission(int requestCode) {
        String appName = UIHelper.getString(R.string.app_name);
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, LOCATION_PERMISSIONS)
                .setRationale(UIHelper.getString(R.string.lab_permission_location, appName))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding EasyPermissions never calls the granted or denied callbacks
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            requestLocationData();
        }
    }

    public void requestLocationData() {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The system dialog no longer appears for a permanently denied permission, so the user is
        // sent to the app settings instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, UIHelper.getString(R.string.lab_location)))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build()
                    .show();
        } else {
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        String msg = UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_location));
        UIHelper.showToast(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            // resultCode is not used; whether access is now held is read directly.
            if (UIHelper.isHasPermission(App.mContext, LOCATION_PERMISSIONS)) {
                requestLocationData();
            } else {
                // A user who came back from settings without granting access gets the same toast
                // as one who declined the rationale.
                onRationaleDenied(requestCode);
            }
        }
        // super runs for every request code, so results meant for other handlers still reach them.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
