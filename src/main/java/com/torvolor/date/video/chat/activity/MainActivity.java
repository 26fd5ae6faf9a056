/*
 * Main tab host that supplies the app's four tab fragments and icons, a sale state derived from
 * the user's rebate, and a forced-update flow. On creation it may open the coin grant screen and
 * always asks the presenter for the latest version. A forced update offers a download. The
 * downloaded package must match this app's package name and signing certificates, then on Android
 * O and later needs the unknown-sources permission, and is finally handed to the system installer.
 * Returning from the permission settings page retries the same file.
 */
package com.torvolor.date.video.chat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.elvirio.library.entity.RebateInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SaleInfo;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.Constants;
import com.elvirio.library.utils.SDCard;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.entity.AppUserInfo;
import com.torvolor.date.video.chat.entity.VersionInfo;
import com.torvolor.date.video.chat.fragment.CardFragment;
import com.torvolor.date.video.chat.fragment.ContactsFragment;
import com.torvolor.date.video.chat.fragment.MessageFragment;
import com.torvolor.date.video.chat.fragment.RandomMatchFragment;
import com.torvolor.date.video.chat.manager.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Route(path = "/app/MainActivity")
public class MainActivity extends com.elvirio.main.activity.MainActivity implements DownloadManager.DownloadListener {
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected List<Fragment> getTabFragments(int jumpTabFragment) {
        // Fragment order is kept the same as the four icons in getTabIconResIds.
        List<Fragment> list = new ArrayList<>();
        list.add(new CardFragment());
        list.add(new MessageFragment());
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        // The contacts tab receives the requested child tab under "childTab".
        bundle.putInt("childTab", jumpTabFragment);
        contactsFragment.setArguments(bundle);
        list.add(contactsFragment);
        list.add(new RandomMatchFragment());
        return list;
    }

    @Override
    protected SaleInfo getSaleInfo() {
        RebateInfo rebateInfo = AppUserManager.Instance().getRebateInfo();
        // A missing rebate, or a rebate of 0 or 10, means no sale; a rebate of 8 yields a sale
        // carrying 8.
        if (rebateInfo == null || rebateInfo.getRebate() == 0 || rebateInfo.getRebate() == 10) {
            return new SaleInfo(false);
        }
        return new SaleInfo(true, rebateInfo.getRebate());
    }

    @Override
    protected int[] getTabIconResIds() {
        return new int[]{R.drawable.tab1_style, R.drawable.tab2_style, R.drawable.tab3_style, R.drawable.tab4_style};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int coins = super.getIntent().getIntExtra("coins", 0);
        // An explicit positive grant takes priority; otherwise a user whose regression flag is set
        // sees a 1000-coin grant. With coins 50, the grant screen shows "+50".
        if (coins > 0) {
            showGetCoins(coins);
        } else {
            AppUserInfo appUserInfo = (AppUserInfo) AppUserManager.Instance().getUserInfo();
            if (appUserInfo.isRegressionFlag()) {
                showGetCoins(1000);
            }
        }
        // Runs on every creation, whether or not a grant screen was opened.
        mPresenter.checkVersion();
    }

    private void showGetCoins(int coins) {
        Intent intent = new Intent(this, GetCoinsActivity.class);
        intent.putExtra("coins", coins);
        super.startActivity(intent);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // The base class handles the result first; only a successful checkVersion response is used
        // here.
        super.findDataCallBack(result, data);
        if (result.isSuccess() && result.getCode() == 200 && "checkVersion".equals(result.getTag())) {
            VersionInfo versionInfo = new Gson().fromJson(result.getData(), VersionInfo.class);
            // Optional updates show nothing.
            if (versionInfo.isForceUpdate()) {
                alertAppUpdate(versionInfo.getUrl());
            }
        }
    }

    private void alertAppUpdate(final String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Found a new version, please upgrade the new version for a better experience!");
        // The dialog can't be dismissed by back or outside taps; Later only records an event and
        // closes.
        builder.setCancelable(false);
        builder.setNegativeButton("Later",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tools.statisticsEvent("Update_later");
                    }
                });
        builder.setPositiveButton("upgrade",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tools.statisticsEvent("Update_update");
                        String[] params = new String[]{apkUrl, "torvolor.apk"};
                        // Downloads to a file named "torvolor.apk"; this activity is the listener,
                        // so the result arrives in onPostExecute.
                        new DownloadManager(mActivity, MainActivity.this).execute(params);
                    }
                });
        builder.show();
    }

    @Override
    public void onPostExecute(File apkFile) {
        if (apkFile != null) {
            // A package that fails the check is deleted from disk and the install stops.
            if (!isSignedLikeInstalledApp(apkFile)) {
                apkFile.delete();
                UIHelper.showToast("update failed.");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = super.getPackageManager().canRequestPackageInstalls();
                // Without the unknown-sources permission the user is asked to grant it, and
                // installing resumes in onActivityResult.
                if (!hasInstallPermission) {
                    permissionConfirmDialog();
                    return;
                }
            }
            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            // From Android N, exposing a file URI to another app throws, so the file is shared
            // through the app's FileProvider with a temporary read grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, super.getPackageName() + ".FileProvider", apkFile);
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(promptInstall);
            // The activity finishes once the installer has been started.
            super.finish();
        } else {
            UIHelper.showToast("update failed.");
        }
    }

    private boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            PackageManager pm = super.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(super.getPackageName(), PackageManager.GET_SIGNATURES);
            // Missing archive info, no archive signatures, or no installed signatures all count as
            // a mismatch.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            // Both the package name and the full signature array must match; Arrays.equals
            // compares element by element, in order.
            return super.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void permissionConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("To install the application, you need to open the permissions of unknown sources, please go to the settings to enable the permissions!");
        builder.setCancelable(false);
        // Later only dismisses, leaving the update uninstalled.
        builder.setNegativeButton("Later", null);
        builder.setPositiveButton("Now",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startInstallPermissionSettingActivity();
                        }
                    }
                });
        builder.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The package URI opens the settings page for this app only; the request code is matched
        // in onActivityResult.
        Uri packageURI = Uri.parse("package:" + super.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        super.startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result from the settings page ends in the failure toast.
        if (requestCode == 10086) {
            if (resultCode == RESULT_OK) {
                // Retry installing the previously downloaded package
                File cacheDir = new File(SDCard.getInteriorFilePath(), Constants.CACHE_APK_PATH);
                File apkFile = new File(cacheDir, "torvolor.apk");
                // onPostExecute repeats the signature and permission checks, so if the permission
                // is still off, the permission dialog appears again.
                onPostExecute(apkFile);
            } else {
                UIHelper.showToast("update failed.");
            }
        }
    }
}
