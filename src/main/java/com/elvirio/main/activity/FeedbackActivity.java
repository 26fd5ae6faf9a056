/*
 * Collects feedback text and at most one picked image, then submits them through the presenter.
 * Tapping the add button checks storage-write permission and either asks for it or opens a
 * resource picker. The first picked uri is kept and shown on the button. On submit, feedback
 * without an image goes straight to the presenter. With an image, it is uploaded first and the
 * presenter is called from the upload callback with the returned URL. findDataCallBack shows the
 * outcome and closes the screen on success.
 */
package com.elvirio.main.activity;

import android.Manifest;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.activity.BaseBasicPermissionMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SourceType;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.OssUploadUtils;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.ResourceSelectDialog;
import com.elvirio.main.R;
import com.elvirio.main.presenter.MainPresenter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/main/FeedbackActivity")
public class FeedbackActivity extends BaseBasicPermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private ImageButton addPhotoIb;
    private EditText contentEt;
    private View submitView;

    // 本地图片uri
    private Uri imageUri;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        return true;
    }

    @Override
    protected void initViews() {
        addPhotoIb = findViewById(R.id.activity_feed_back_add_photo_ib);
        submitView = findViewById(R.id.activity_feed_back_submit_view);
        contentEt = findViewById(R.id.activity_feed_back_content_et);
        TextView titleView = findViewById(R.id.header_layout_content_tv);
        // The tinted add icon stays on the button until a pick replaces it with the chosen image.
        addPhotoIb.setImageDrawable(getAddDrawable());
        // 弹出软键盘
        UIHelper.showKeyBoard(contentEt);
        titleView.setText(R.string.lab_feedback);
    }

    private Drawable getAddDrawable() {
        Drawable drawable = ContextCompat.getDrawable(App.mContext, R.mipmap.icon_add_stretch);
        if (null != drawable) {
            // SRC_ATOP paints the primary colour only over the icon's opaque pixels, so its shape
            // is kept. If the drawable can't be loaded, null is returned and no tint is applied.
            drawable.setColorFilter(ContextCompat.getColor(App.mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    @Override
    protected void initListener() {
        addPhotoIb.setOnClickListener(new ClickListener());
        submitView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_feed_back_add_photo_ib) {
            showResourceSelectDialog();
        } else if (v.getId() == R.id.activity_feed_back_submit_view) {
            String content = contentEt.getText().toString();
            // Refuses only when both the text and the image are missing. Text alone or an image
            // alone is enough, so empty text with an image still uploads and sends an empty
            // string.
            if (StringUtils.isEmpty(content) && imageUri == null) {
                UIHelper.showToast(R.string.not_submit_content);
            } else if (null != imageUri) {
                submitFeedback(content);
            } else {
                // No image here, so a null URL goes with the text.
                mPresenter.submitFeedback(content, null, true);
            }
        }
    }

    private void submitFeedback(String content) {
        // Results are keyed by upload position. Then callbacks that arrive out of order still land
        // in the right slot, and comparing counts shows when every upload has reported.
        final List<Uri> resourceUris = new ArrayList<>();
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        // The dialog stays up for the whole upload and is dismissed only in the completion branch
        // below.
        showDialog(false);
        resourceUris.add(imageUri);
        new OssUploadUtils() {
            @Override
            public void uploadCallback(String netWorkUrl, int position) {
                // The lock and the later runOnUiThread show the callback may run off the main
                // thread. The presenter and the dialog are only touched on the UI thread.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(position, netWorkUrl);
                    // With the single uri added above, the first callback completes the set.
                    if (imgNetWorkUrls.size() == resourceUris.size()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                // Only position 0 is sent, which matches the one uri that was
                                // queued.
                                String netWorkUrl = imgNetWorkUrls.get(0);
                                mPresenter.submitFeedback(content, netWorkUrl, true);
                            }
                        });
                    }
                }
            }
        }.uploadImgUri(resourceUris);
    }

    @Override
    public void showResourceSelectDialog() {
        // Without the permission this call only makes the request and does not open the picker.
        if (!UIHelper.isHasPermission(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("sourceType", SourceType.feedback);
            resourceSelectDialog.setArguments(bundle);
            resourceSelectDialog.setOnSelectListener(new ResourceSelectDialog.OnResourceSelectListener() {

                @Override
                public void onResourceSelect(ArrayList<Uri> uris) {
                    // A null or empty selection keeps the image picked before, if any.
                    if (null != uris && uris.size() > 0) {
                        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.app_default_pic);
                        requestOptions.centerCrop();
                        // Only the first uri is kept; a later pick replaces the earlier one.
                        imageUri = uris.get(0);
                        Glide.with(App.mContext).load(imageUri).apply(requestOptions).into(addPhotoIb);
                    }
                }
            });
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.add(resourceSelectDialog, "resourceSelectDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, at the risk that the addition is lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object requestTag) {
        // Both the flag and code 200 are needed before the screen closes. Any other result shows a
        // toast and leaves the screen open, so the user can submit again.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

}
