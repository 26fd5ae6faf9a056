/*
 * Feeds an album-editing grid with photo URLs, adding one "add photo" tile as the last cell while
 * the list holds fewer than nine photos.
 */
package com.torvolor.date.video.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvirio.library.adapter.GeneralAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.view.ConstrainImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torvolor.date.video.chat.R;

import java.util.ArrayList;

public class EditAlbumsAdapter extends GeneralAdapter<String>  {

    public  EditAlbumsAdapter(Context activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        // The count is one more than the photos up to a cap of nine: 3 URLs give 4 cells with the
        // add tile last, and 9 URLs give 9 cells with no add tile.
        return objects.size()<9?objects.size() + 1:objects.size();
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new image view is created on every call and the recycled view argument is ignored.
        ImageView imageView = new ConstrainImageView(App.mContext);
        // Uses the same under-nine test as getCount, so only the extra last cell shows the add
        // icon and every other index maps to a URL.
        if (objects.size() < 9 && i == getCount() - 1) {
            imageView.setImageResource(R.mipmap.icon_photo_add);
        }else {
            String url = getItem(i);
            final RoundedCorners roundedCorners = new RoundedCorners(15);
            RequestOptions options =
                    new RequestOptions()
                            .placeholder(R.mipmap.app_default_pic)
                    .transform(roundedCorners, new CenterCrop());
            Glide.with(App.mContext)
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
        return imageView;
    }

    @Override
    public ArrayList<String> getObjects(){
        // Hands back the adapter's own list reference, so a caller that edits it changes what the
        // grid shows.
        return objects;
    }
}
