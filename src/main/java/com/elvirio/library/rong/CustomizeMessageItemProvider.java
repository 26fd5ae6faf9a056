/*
 * Renders the custom message type in a chat. newView inflates the row and stores a ViewHolder in
 * its tag, bindView reads that tag to fill the card, getContentSummary gives the line for the
 * conversation list, and onItemClick opens the sender's details. Only customType 1 is handled: its
 * content is a JSON user record parsed with Gson, as ObjectUserInfo for the card and click and as
 * RongUserInfo for the summary. Any other type, or content Gson cannot parse, falls back to the
 * unknown-message string.
 */
package com.elvirio.library.rong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elvirio.library.R;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.ObjectUserInfo;
import com.elvirio.library.entity.PlayEventNameIndex;
import com.elvirio.library.entity.RongUserInfo;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ProviderTag(messageContent = CustomizeMessage.class)
public class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {


    /**
     * Looks up the three row views once per inflated row, so bindView does not search the layout
     * on every bind.
     */
    static class ViewHolder {
        TextView nickNameTv;
        ImageView avatarIv;
        TextView addressTv;

        public ViewHolder(View v) {
            addressTv = v.findViewById(R.id.rc_item_customize_address_tv);
            nickNameTv = v.findViewById(R.id.rc_item_customize_name_tv);
            avatarIv = v.findViewById(R.id.rc_item_customize_avatar_iv);
        }
    }

    @Override
    public void bindView(View view, int position, CustomizeMessage customizeMessage, UIMessage uiMessage) {
        // The tag is set in newView, so this view must come from newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        // Rows are reused, and an earlier bind of another type may have hidden these views, so
        // they are made visible again on each bind.
        holder.avatarIv.setVisibility(View.VISIBLE);
        holder.nickNameTv.setVisibility(View.VISIBLE);
        try {
            if (customizeMessage.getCustomType() == 1) {
                ObjectUserInfo info = new Gson().fromJson(customizeMessage.getContent(), ObjectUserInfo.class);
                int sex = info.getGender();

                holder.nickNameTv.setText(info.getNickName() + ", " + info.getAge());

                // At most one badge is set at the end of the name; the last branch clears a badge
                // left by an earlier bind on a reused row.
                if (info.isVipFlag() && info.isBoostFlag()) {
                    holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_boost, 0);
                } else if (info.isVipFlag()) {
                    holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip, 0);
                } else if (info.isBoostFlag()) {
                    holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_boost, 0);
                } else {
                    holder.nickNameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                CenterCrop centerCrop = new CenterCrop();
                // The placeholder depends on gender, and the image is center-cropped and then
                // rounded by 5 dp converted to pixels.
                int defaultAvatarResourceId = Tools.getUserGenderAvatarBigImg(sex);
                RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(5));
                RequestOptions requestOptions = new RequestOptions().placeholder(defaultAvatarResourceId).transform(
                        centerCrop, roundedCorners);
                Glide.with(App.mContext).load(info.getCropUrl(200)).apply(requestOptions).into(holder.avatarIv);

                String address = UIHelper.getLocationParallelStr(info.getCountryName(), info.getStateName(), info.getCityName());

                // For state 1 or 4 the computed place is replaced by
                // Tools.getVestParallelAddress().
                if (info.getState() == 1 || info.getState() == 4) {
                    address = Tools.getVestParallelAddress();
                }

                holder.addressTv.setText(address);
            } else {
                // Other types show as unknown, as in the conversation list; nothing of an earlier
                // card stays on a reused view.
                holder.avatarIv.setVisibility(View.GONE);
                holder.nickNameTv.setVisibility(View.GONE);
                holder.addressTv.setText(R.string.rc_message_unknown);
            }
        } catch (Exception e) {
            // A malformed payload hides the name and puts the unknown-message text in the address
            // field instead of crashing the list.
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
            holder.nickNameTv.setVisibility(View.GONE);
            holder.addressTv.setText(R.string.rc_message_unknown);
        }
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage customizeMessage) {

        try {
            RongUserInfo info;
            // A non-empty match time gives "Matched to " followed by that string unchanged;
            // otherwise the localized greeting is filled with the nickname.
            if (customizeMessage.getCustomType() == 1) {
                info = new Gson().fromJson(customizeMessage.getContent(), RongUserInfo.class);

                String des;

                if (!StringUtils.isEmpty(info.getMatchTime())) {
                    des = "Matched to " + info.getMatchTime();
                } else {
                    des = UIHelper.getString(R.string.lab_nice_to_meet_you, info.getNickName());
                }

                return new SpannableString(des);
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }

        // Reached for types other than 1 and when parsing fails.
        String unknown = UIHelper.getString(R.string.rc_message_unknown);
        return new SpannableString(unknown);
    }

    /***
     * 日期计算
     *
     * @param birthdayDate 生日
     * @return 生日日期
     */
    private Date getBirthDayDate(String birthdayDate) {
        // Tries the year-first shape before the month-first one. A string matching neither, a null
        // (the matcher throws), or a parse error all yield the current time, so the result is
        // never null. SimpleDateFormat is lenient by default, so out-of-range digit groups roll
        // over rather than fail.
        Date birthDay;
        try {
            if (verifyBirthDayFormat1(birthdayDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                birthDay = sdf.parse(birthdayDate);
            } else if (verifyBirthDayFormat2(birthdayDate)) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                birthDay = sdf.parse(birthdayDate);
            } else {
                birthDay = new Date();
            }
        } catch (Exception e) {
            birthDay = new Date();
            UIHelper.log("日期格式错误:" + e.getMessage());
        }
        return birthDay;
    }

    private boolean verifyBirthDayFormat1(String birthDay) {
        // Checks only the shape: four digits, two, two, separated by dashes; matches() requires
        // the whole string to fit.
        String check = "^[\\d]{4}-[\\d]{2}-[\\d]{2}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(birthDay);
        return matcher.matches();
    }

    private boolean verifyBirthDayFormat2(String birthDay) {
        // Same check with the four-digit group last, for month-first strings.
        String check = "^[\\d]{2}-[\\d]{2}-[\\d]{4}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(birthDay);
        return matcher.matches();
    }

    @Override
    public void onItemClick(View view, int position, CustomizeMessage customizeMessage, UIMessage uiMessage) {
        try {

            // Clicks on other types do nothing.
            if (customizeMessage.getCustomType() == 1) {
                ObjectUserInfo info = new Gson().fromJson(customizeMessage.getContent(), ObjectUserInfo.class);

                // VIP users get the detail screen through an implicit view intent on a torvolor
                // URI whose host is the app's process name, with the path UserDetail/params and
                // the user id and nickname as query parameters.
                if (AppUserManager.Instance().isVipFlag()) {
                    Uri.Builder builder = Uri.parse("torvolor://" +
                                    App.mContext.getApplicationInfo().processName)
                            .buildUpon()
                            .appendPath("UserDetail")
                            .appendPath("params")
                            .appendQueryParameter("userId", info.getUserId())
                            .appendQueryParameter("nickName", info.getNickName());


                    Uri uri = builder.build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The start goes through the application context, which is not an Activity, so
                    // startActivity needs the new-task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                } else {
                    PlayEventNameIndex playEventNameIndex = new PlayEventNameIndex(
                            0, "Message_User_Card_upgrade_success");

                    // Non-VIP users go through UIHelper.startUserDetailActivity with a fragment
                    // manager and the PlayEventNameIndex above. This needs the row's context to be
                    // a FragmentActivity; otherwise the click does nothing.
                    if (view != null) {
                        if (view.getContext() instanceof FragmentActivity) {

                            FragmentActivity fragmentActivity = (FragmentActivity) view.getContext();
                            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                            HashMap<String, String> nameValuePairList = new HashMap<>();
                            nameValuePairList.put("nickName", info.getNickName());
                            UIHelper.startUserDetailActivity(info.getUserId(), nameValuePairList, fragmentManager, playEventNameIndex);
                        }
                    }

                }
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with no parent; the holder becomes the tag that bindView reads back.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_customize_message, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }
}
