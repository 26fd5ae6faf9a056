/*
 * Lets the user pick one image, either by camera capture or by gallery pick. Both go through
 * startActivityForResult on this fragment, and onActivityResult turns the outcome into a
 * one-element Uri list for the listener. The camera path first checks CAMERA, asks for it if
 * needed and continues in onRequestPermissionsResult. It then names its own output file and keeps
 * that Uri in cameraUri for onActivityResult to report.
 */
package com.elvirio.library.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Bottom sheet that takes a photo with the camera or picks one from the gallery and hands its Uri
 * to the listener. Camera shots are shared through this app's "<package>.FileProvider", the form
 * Tools.getPathForUri turns back into a file path.
 */
public class ResourceSelectDialog extends DialogFragment {

    /**
     * The two activity codes tell onActivityResult which Uri to report; the permission code marks
     * this fragment's own CAMERA request.
     */
    private static final int REQUEST_CAMERA_CODE = 10051;
    private static final int REQUEST_ALBUM_CODE = 10052;
    private static final int PERMISSION_CAMERA_CODE = 10053;

    private OnResourceSelectListener onSelectListener;
    /**
     * Set by startCamera just before the camera starts, and read when its result comes back.
     */
    private Uri cameraUri;

    public void setOnSelectListener(OnResourceSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resource_select, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        // One listener serves both the outside area and the cancel button, since both just close
        // the sheet.
        NoDoubleClickListener dismissListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismissAllowingStateLoss();
            }
        };
        view.findViewById(R.id.dialog_resource_select_empty_view).setOnClickListener(dismissListener);
        view.findViewById(R.id.dialog_resource_select_cancel_view).setOnClickListener(dismissListener);
        view.findViewById(R.id.dialog_resource_select_camera_view).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The manifest declares CAMERA, so the capture intent needs it granted.
                if (UIHelper.isHasPermission(App.mContext, Manifest.permission.CAMERA)) {
                    startCamera();
                } else {
                    // This is the fragment's requestPermissions, so the answer comes back to this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_CODE);
                }
            }
        });
        view.findViewById(R.id.dialog_resource_select_album_view).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // ACTION_PICK on the external images collection; the chosen image comes back as
                // the result Intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_ALBUM_CODE);
            }
        });
    }

    private void startCamera() {
        // Uses the external cache when there is one, else the internal cache.
        File dir = App.mContext.getExternalCacheDir() != null ? App.mContext.getExternalCacheDir() : App.mContext.getCacheDir();
        // The millisecond timestamp gives each shot its own file name.
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        // The authority must match the provider the app declares, and the file must fall under
        // that provider's configured paths, or getUriForFile throws.
        cameraUri = FileProvider.getUriForFile(App.mContext, App.mContext.getPackageName() + ".FileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Lets the camera app write the photo through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission again rather than reading grantResults; if it was denied, the
        // camera does not start and the dialog stays open.
        if (requestCode == PERMISSION_CAMERA_CODE && UIHelper.isHasPermission(App.mContext, Manifest.permission.CAMERA)) {
            startCamera();
        }
    }

    /**
     * The dialog stays open while the camera or gallery runs and closes once a result comes back.
     * A cancelled pick closes it without calling the listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A camera result reports the stored cameraUri; a gallery result takes the Uri from
            // the returned Intent.
            Uri uri = requestCode == REQUEST_CAMERA_CODE ? cameraUri : data != null ? data.getData() : null;
            // With no Uri or no listener nothing is reported, but the dialog still closes below.
            if (uri != null && onSelectListener != null) {
                ArrayList<Uri> resourceUris = new ArrayList<>();
                resourceUris.add(uri);
                onSelectListener.onResourceSelect(resourceUris);
            }
        }
        dismissAllowingStateLoss();
    }

    /**
     * Each call from this dialog passes a list holding exactly one Uri.
     */
    public interface OnResourceSelectListener {
        void onResourceSelect(ArrayList<Uri> resourceUris);
    }
}
