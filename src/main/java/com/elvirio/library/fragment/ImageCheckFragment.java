/*
 * Shows one image, given as a URI string, in a zoomable PhotoView, with a progress bar and a
 * placeholder image over it until Glide reports the outcome. newInstance stores the URI in the
 * fragment arguments. initViews reads it back, finds the views and starts the Glide load, with
 * this fragment registered as the request listener. The listener callbacks then hide the progress
 * bar. On success they also hide the placeholder; on failure they switch it to an error picture.
 */
package com.elvirio.library.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageCheckFragment extends NormalBaseFragment implements RequestListener<Drawable> {

    private ProgressBar        progressBar;
    private ImageView          defaultIv;
    private boolean            isLoaded;
    private String             resourceUri;
    private PhotoView          photoView;

    /**
     * Use this factory rather than the constructor: initViews reads the URI from the "resourceUri"
     * argument and fails if no arguments were set.
     */
    public static ImageCheckFragment newInstance(String resourceUri) {
        ImageCheckFragment imageCheckFragment = new ImageCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putString("resourceUri", resourceUri);
        imageCheckFragment.setArguments(bundle);
        return imageCheckFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_check, container, false);
    }

    @Override
    protected void initViews(View rootView) {

        resourceUri = getArguments().getString("resourceUri");

        photoView = rootView.findViewById(R.id.fragment_image_check_iv);
        progressBar = rootView.findViewById(R.id.fragment_image_check_pr);
        defaultIv = rootView.findViewById(R.id.fragment_image_check_loading_iv);

        // Loading through the application context means Glide ties the request to the
        // application's lifecycle rather than to this fragment's.
        Glide.with(App.mContext).load(resourceUri).listener(this).into(photoView);
    }

    @Override
    protected void loadData() {
        if (!isLoaded) {
            isLoaded = true;

        }
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        defaultIv.setImageResource(R.mipmap.default_pic_error);
        progressBar.setVisibility(View.GONE);
        // Returning false tells Glide the failure was not handled here, so Glide still applies its
        // own handling to the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        defaultIv.setVisibility(View.GONE);
        // Returning false lets Glide still place the drawable into photoView; returning true would
        // leave the view without it.
        return false;
    }
}
