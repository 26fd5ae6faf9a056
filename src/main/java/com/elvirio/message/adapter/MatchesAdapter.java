/*
 * Feeds a horizontal strip of match avatars and, unless the build is in try-out state, puts a
 * boost entry in the first slot ahead of the data. getItemCount and onBindViewHolder use the same
 * one-slot offset, so outside try-out builds the data index is the position minus one. Tapping the
 * boost slot reads the current user's boost info and shows a running-boost dialog, a
 * boost-finished dialog with the remaining count, or the boost purchase screen. Tapping an avatar
 * opens a chat with that user. Both dialogs require the adapter's context to be a
 * FragmentActivity.
 */
package com.elvirio.message.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.library.BuildConfig;
import com.elvirio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BoostInfo;
import com.elvirio.library.entity.ObjectUserInfo;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.BadgeView;
import com.elvirio.library.view.boost.BoostFinishDialog;
import com.elvirio.library.view.boost.BoostingDialog;
import com.elvirio.message.R;
import com.elvirio.message.entity.MatchUserInfo;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.HashMap;

public class MatchesAdapter extends GeneralRecyclerAdapter<MatchUserInfo, MatchesAdapter.ViewHolder> {

    public MatchesAdapter(Context context) {
        super(context);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_matches_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        int superCount = super.getItemCount();
        // Adds the boost slot on top of the data count, so three matches give four rows, or three
        // in a try-out build.
        int count = BuildConfig.TRY_OUT_STATE ? superCount : superCount + 1;
        return count;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The boost row hides the badge and swaps the avatar image because holders are recycled
        // and may arrive still set up for a match.
        if (position == 0 && !BuildConfig.TRY_OUT_STATE) {
            holder.badgeView.setVisibility(View.GONE);
            holder.avatarView.setImageResource(R.mipmap.icon_msg_match_boost);
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override public void onNoDoubleClick(View v) {

                    // With no boost info or no start date, the choice rests only on remaining
                    // uses: more than zero shows the finished dialog, otherwise the purchase
                    // screen opens.
                    BoostInfo boostInfo = AppUserManager.Instance().getBoostInfo();
                    if (boostInfo != null) {
                        if (!StringUtils.isEmpty(boostInfo.getBoostStartDate())) {
                            long startTime = Tools.getDate(boostInfo.getBoostStartDate(), "MM-dd-yyyy HH:mm:ss").getTime();
                            // Formats the current time and parses it back with the same pattern as
                            // the stored start date, so both sides drop milliseconds and are read
                            // the same way before subtracting.
                            long currentTimeToMillis = Tools.getDate(Tools.getDateStr(
                                    new Date(), "MM-dd-yyyy HH:mm:ss"), "MM-dd-yyyy HH:mm:ss").getTime();
                            // Duration is in minutes: a 30-minute boost gives 30 * 60 * 1000 =
                            // 1,800,000 ms, so a start 10 minutes ago is still running and shows
                            // the boosting dialog.
                            if ((currentTimeToMillis - startTime) < boostInfo.getBoostDuration() * 60 * 1000) {
                                FragmentManager supportFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                                BoostingDialog boostingDialog = new BoostingDialog();
                                FragmentTransaction ft = supportFragmentManager.beginTransaction();
                                ft.add(boostingDialog, "boostingDialog");
                                boostingDialog.setCancelable(false);
                                // commitAllowingStateLoss lets the dialog be added even if the
                                // activity has already saved its state, where a plain commit would
                                // throw.
                                ft.commitAllowingStateLoss();
                            } else {
                                // An expired boost offers another use while any remain, and
                                // otherwise sends the user to buy more.
                                if (boostInfo.getRemainingTimes() > 0) {
                                    alertBoostFinishDialog(boostInfo.getRemainingTimes());
                                } else {
                                    ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                                }

                            }
                        } else {
                            if (boostInfo.getRemainingTimes() > 0) {
                                alertBoostFinishDialog(boostInfo.getRemainingTimes());
                            } else {
                                ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                            }
                        }
                    } else {
                        ARouter.getInstance().build("/pay/BoostPayActivity").navigation();
                    }
                }
            });
        } else {

            // Must match the offset added in getItemCount; otherwise position 1 would read the
            // second match and the last row would run past the list.
            int index = BuildConfig.TRY_OUT_STATE ? 0 : 1;
            holder.badgeView.setVisibility(View.VISIBLE);
            MatchUserInfo matchesUserInfo = getItemObj(position - index);

            final ObjectUserInfo objectUserInfo = matchesUserInfo.getUserInfo();
            // The gender-based placeholder shows while the cropped avatar loads and stays if
            // loading fails.
            int defaultCircularIcon = Tools.getUserGenderAvatarSvgCircleImg(objectUserInfo.getGender());

            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(defaultCircularIcon);
            // CircleCrop and CenterCrop are both passed to a single transform call, so they run
            // together on each loaded avatar.
            requestOptions.transform(new CircleCrop(), new CenterCrop());

            Glide.with(App.mContext)
                    .load(objectUserInfo.getCropUrl(80))
                    .apply(requestOptions)
                    .into(holder.avatarView);

            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // Only opens the chat when the user's state is not 2; for state 2 the tap does
                    // nothing.
                    if (objectUserInfo.getState() != 2) {
                        String rongUserId = objectUserInfo.getUserId();
                        String nickName = objectUserInfo.getNickName();
                        String avatarUrl = objectUserInfo.getCropUrl(80);
                        HashMap<String, String> param = new HashMap<>();
                        // Marks the chat as opened from the match strip, passed as the string
                        // "true".
                        param.put("chatFlag", String.valueOf(true));
                        UIHelper.startChatActivity(rongUserId, avatarUrl, nickName, param);
                    }
                }
            });
        }
    }

    /**
     * Hands the remaining count to the dialog through its arguments bundle under the key
     * "remainingTimes", which the dialog can read back after being recreated.
     */
    private void alertBoostFinishDialog(int remainingTimes) {
        FragmentManager supportFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        BoostFinishDialog boostFinishDialog = new BoostFinishDialog();
        //向android dialogfragment 传值
        Bundle bundle = new Bundle();
        bundle.putInt("remainingTimes", remainingTimes);
        boostFinishDialog.setArguments(bundle);
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.add(boostFinishDialog, "boostFinishDialog");
        // Set before the commit, so the dialog is never dismissable by back press or outside
        // touch.
        boostFinishDialog.setCancelable(false);
        ft.commitAllowingStateLoss();
    }


    /**
     * Holds the avatar views plus a "New" badge that is built once per holder, pinned to the top
     * right of the image layout, and then only shown or hidden in onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        View imageLayout;
        BadgeView badgeView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(R.id.new_matches_item_img_layout);
            avatarView = itemView.findViewById(R.id.new_matches_item_avatar_view);
            badgeView = new BadgeView(App.mContext);
            badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            badgeView.setTargetView(imageLayout);
            badgeView.setTextValue("New", false);
        }
    }
}
