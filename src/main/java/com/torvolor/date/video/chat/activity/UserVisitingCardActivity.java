/*
 * Shows another user's profile card, built at runtime from a user detail record the presenter
 * loads for the userId in the launching URI. initViews reads the URI and starts the load.
 * findDataCallBack parses the response into userDetailInfo, and setOtherUserData then fills
 * contentLayout in a fixed order: photos, basic info, profile labels, interest labels and the
 * extra introduction sections. Until that record arrives, onDelayClick ignores every button. Like
 * and pass end the screen with a result code, and block or report end it through the pass path
 * once the server accepts them.
 */
package com.torvolor.date.video.chat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.activity.NetWorkResourceCheckActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.AlbumInfo;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.KeyValue;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SayHiInfo;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppDataManager;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.library.view.ConstrainImageView;
import com.elvirio.library.view.EmptyRelativeView;
import com.elvirio.library.view.OperateSelectDialog;
import com.elvirio.library.view.UserBlockDialog;
import com.elvirio.library.view.UserReportDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.data.MatureDataID;
import com.torvolor.date.video.chat.entity.AppUserInfo;
import com.torvolor.date.video.chat.entity.ExtraIntroduceInfo;
import com.torvolor.date.video.chat.entity.ProfileDetailInfo;
import com.torvolor.date.video.chat.entity.SMutableArray;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 用户名片详情
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class UserVisitingCardActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, EmptyRelativeView.FailedListener {

    /**
     * Read from the "userId" query parameter of the intent data URI, and reused by failedClick to
     * retry the same load.
     */
    private String userId;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private View likeView, passView, rightView, sayHiView;
    /**
     * True when the viewed card belongs to the logged-in user; it hides the block/report button
     * and the whole operate bar.
     */
    private boolean isMe = false;
    private EmptyRelativeView emptyView;

    private View operateView;
    /**
     * Stays null until findUserDetail succeeds, and onDelayClick ignores every click while it is
     * null, so no button acts before the data exists.
     */
    private UserDetailInfo userDetailInfo;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        // Sets the layout before initViews runs its findViewById calls, which need this layout's
        // ids.
        super.setContentView(R.layout.activity_user_visiting_card);
        Tools.statisticsEvent("Click_userprofile");
        return true;
    }

    @Override
    protected void initViews() {
        Uri uri = super.getIntent().getData();
        userId = uri.getQueryParameter("userId");
        likeView = super.findViewById(R.id.activity_user_visiting_like_view);
        passView = super.findViewById(R.id.activity_user_visiting_pass_view);
        rightView = super.findViewById(R.id.header_layout_right_operate_view);
        sayHiView = super.findViewById(R.id.activity_user_visiting_sayhi_view);
        operateView = super.findViewById(R.id.activity_user_visiting_operate_view);
        scrollView = super.findViewById(R.id.activity_user_visiting_card_scroll_view);
        // The query parameter is spelled "isFormCard" here, and callers must use that exact
        // spelling; when it is missing the default is false and both like and pass are hidden.
        boolean isFromCard = uri.getBooleanQueryParameter("isFormCard", false);
        contentLayout = super.findViewById(R.id.activity_user_visiting_card_content_layout);
        emptyView = super.findViewById(R.id.activity_user_visiting_card_empty_interaction_view);

        BasicInfo basicInfo = AppUserManager.Instance().getUserInfo();
        if (!isFromCard) {
            likeView.setVisibility(View.GONE);
        }
        if (!isFromCard) {
            passView.setVisibility(View.GONE);
        }
        // Called on the stored user id, so a missing userId query parameter gives equals(null) and
        // isMe is false.
        isMe = basicInfo.getUserId().equals(userId);
        rightView.setVisibility(isMe ? View.GONE : View.VISIBLE);
        // Starts the only network load; the rest of the screen is filled later, when the response
        // reaches findDataCallBack.
        loadData(userId);
    }

    /**
     * Puts the empty view into its loading state and asks the presenter for the user detail; the
     * answer comes back through findDataCallBack tagged "findUserDetail", or the empty view is
     * switched to Failed.
     */
    private void loadData(String userId) {
        emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Loading);
        mPresenter.findUserDetail(userId, false);
    }

    @Override
    protected void initListener() {
        // All four buttons share the activity's click listener, and onDelayClick tells them apart
        // by view id.
        rightView.setOnClickListener(new BaseActivity.ClickListener());
        sayHiView.setOnClickListener(new BaseActivity.ClickListener());
        likeView.setOnClickListener(new BaseActivity.ClickListener());
        passView.setOnClickListener(new BaseActivity.ClickListener());
        // A tap on the failed state calls failedClick, which runs loadData again for the same
        // userId.
        emptyView.setFailedListener(this);
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void onDelayClick(View v) {
        // Clicks arriving before the detail is loaded are dropped silently.
        if (userDetailInfo != null) {
            if (v.getId() == R.id.activity_user_visiting_sayhi_view) {
                Intent intent = new Intent(UserVisitingCardActivity.this, SayHiActivity.class);
                // isSayHi comes from the loaded record and is set to true by onEventMainThread, so
                // the say-hi screen can tell whether a greeting was already sent.
                intent.putExtra("isSayHi", userDetailInfo.isSayHi());
                intent.putExtra("appUserInfo", userDetailInfo.getBaseInfo());
                startActivity(intent);
            } else if (v.getId() == R.id.activity_user_visiting_like_view) {
                // result code: like
                super.setResult(30011);
                super.finish();
            } else if (v.getId() == R.id.activity_user_visiting_pass_view) {
                // result code: pass
                super.setResult(30012);
                super.finish();
            } else if (v.getId() == R.id.header_layout_right_operate_view) {
                final AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
                // The operate dialog only offers the choice; each choice opens its own
                // confirmation dialog for the same user captured here.
                OperateSelectDialog operateSelectDialog = new OperateSelectDialog();
                operateSelectDialog.setOperateListener(new OperateSelectDialog.OperateListener() {
                    @Override
                    public void onBlock() {
                        showBlockDialog(appUserInfo);
                    }

                    @Override
                    public void onReport() {
                        showReportDialog(appUserInfo);
                    }
                });
                FragmentManager fragmentManager = super.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(operateSelectDialog, "operateSelectDialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, where commit would throw.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 拉黑用户弹框
     */
    private void showBlockDialog(final AppUserInfo appUserInfo) {
        // The nickname goes in through fragment arguments under "nickName"; on confirmation the
        // dialog dismisses itself and the block request's answer reaches findDataCallBack with tag
        // "blockUser".
        UserBlockDialog blockDialog = new UserBlockDialog();
        blockDialog.setBlockListener(new UserBlockDialog.UserBlockListener() {
            @Override
            public void blockClick(DialogFragment dialogFragment) {
                dialogFragment.dismissAllowingStateLoss();
                mPresenter.blockUser(appUserInfo.getUserId(), true);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("nickName", appUserInfo.getNickName());
        blockDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(blockDialog, "userBlockDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 举报用户弹框
     */
    private void showReportDialog(final AppUserInfo appUserInfo) {
        // Works like showBlockDialog, but the listener also receives the content the user entered,
        // which is sent with the report; the answer arrives with tag "reportUser".
        UserReportDialog reportDialog = new UserReportDialog();
        reportDialog.setUserReportListener(new UserReportDialog.UserReportListener() {
            @Override
            public void userReportClick(DialogFragment report, String content) {
                report.dismissAllowingStateLoss();
                mPresenter.reportUser(appUserInfo.getUserId(), content, true);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("nickName", appUserInfo.getNickName());
        reportDialog.setArguments(bundle);
        FragmentManager fragmentManager = super.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(reportDialog, "userReportDialog");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void findDataCallBack(Result result, Object tagObject) {
        // Block and report answers are handled first, so their failures show a toast and never
        // switch the empty view to Failed.
        if ("blockUser".equals(result.getTag()) || "reportUser".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                UIHelper.showToast(R.string.lab_success);
                // On success the card closes by the same click path as the pass button, so the
                // caller gets the pass result code even when that button is hidden; performClick
                // still runs the listener for a GONE view.
                passView.performClick();
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
            return;
        }

        // Any failed answer from here on is the detail load, so the empty view shows Failed and
        // offers a retry.
        if (!result.isSuccess() || result.getCode() != 200) {
            emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Failed);
            return;
        }

        if ("findUserDetail".equals(result.getTag())) {
            emptyView.setLoadingType(EmptyRelativeView.RefreshEnum.Complete);
            Type type = new TypeToken<UserDetailInfo>() {
            }.getType();
            // The TypeToken gives Gson the target type; the parsed record is kept in the field for
            // onDelayClick and onEventMainThread before the views are built.
            userDetailInfo = new Gson().fromJson(result.getData(), type);
            setOtherUserData(userDetailInfo);
        }
    }

    /**
     * Rebuilds contentLayout from scratch. placedPhotoIndex is the index of the last photo added
     * and -1 for none. Photo 0 goes first, photo 1 after the basic info, photo 2 after the profile
     * labels, and the rest are spread among the extra introduction sections. For example, with 6
     * photos, profile details and a Looking For text, the order is photo 0, basic info, photo 1,
     * profile labels, photo 2, interest labels if any, Looking For, photos 3, 4 and 5.
     */
    private void setOtherUserData(UserDetailInfo userDetailInfo) {
        AppUserInfo appUserInfo = userDetailInfo.getBaseInfo();
        List<AlbumInfo> photoList = userDetailInfo.getAlbumInfos();
        ExtraIntroduceInfo introData = userDetailInfo.getExtraIntroduceInfo();
        if (introData == null) {
            // A missing extra introduction becomes an empty object, so the about-me and Looking
            // For checks below can read it without null checks.
            introData = new ExtraIntroduceInfo();
        }
        List<ExtraIntrInfo> extraIntrList = getExtraIntrInfos(introData);
        ArrayList<ProfileDetailInfo> profileDetailInfos = userDetailInfo.getProfileDetailInfos();
        operateView.setVisibility(isMe ? View.GONE : View.VISIBLE);
        // Clearing first means a second successful load, for example after a retry, does not stack
        // a new card under the old one.
        contentLayout.removeAllViews();
        int placedPhotoIndex = -1;
        if (photoList != null && photoList.size() > 0) {
            placedPhotoIndex++;
            AlbumInfo albumInfo = photoList.get(0);
            // Unlike the later photos, the first one uses a placeholder chosen by gender and has
            // no top margin.
            ConstrainImageView avatarView = new ConstrainImageView(App.mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            avatarView.setLayoutParams(layoutParams);
            contentLayout.addView(avatarView);
            int gender = appUserInfo.getGender();
            int placeholderId = Tools.getUserGenderAvatarBigImg(gender);
            avatarView.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
            setImageViewData(placeholderId, albumInfo.getCropUrl(300), avatarView, photoList, placedPhotoIndex);
        }

        View basicItemView = LayoutInflater.from(App.mContext).inflate(R.layout.user_basic_item, null);
        TextView nameTv = basicItemView.findViewById(R.id.user_basic_item_name_tv);
        ImageView genderIv = basicItemView.findViewById(R.id.user_basic_item_gender_iv);
        TextView aboutMeTv = basicItemView.findViewById(R.id.user_basic_item_about_me_tv);
        TextView locationTv = basicItemView.findViewById(R.id.user_basic_item_location_tv);
        // The combined icon is used when both flags are set; with neither flag the name has no
        // badge, which is fine because basicItemView is freshly inflated each time.
        if (appUserInfo.isVipFlag() && appUserInfo.isBoostFlag()) {
            nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip_boost, 0);
        } else if (appUserInfo.isVipFlag()) {
            nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_vip, 0);
        } else if (appUserInfo.isBoostFlag()) {
            nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.icon_boost, 0);
        }
        if (StringUtils.isEmpty(introData.getIntroduceMyself())) {
            aboutMeTv.setVisibility(View.GONE);
        } else {
            aboutMeTv.setVisibility(View.VISIBLE);
            aboutMeTv.setText(introData.getIntroduceMyself());
        }
        int age = Tools.getAgeByBirth(appUserInfo.getBirthday());
        // Shown as "nickname, age", with the age derived from the birthday by Tools.getAgeByBirth.
        nameTv.setText(appUserInfo.getNickName() + ", " + age);
        genderIv.setImageResource(Tools.getUserGenderIcon1(appUserInfo.getGender()));
        String showAddress = UIHelper.getLocationParallelStr(appUserInfo.getCountryName(), appUserInfo.getStateName(),
                appUserInfo.getCityName());
        // For state values 1 and 4 the location text comes from Tools.getVestParallelAddress, and
        // the country/state/city string built above is not used.
        if (appUserInfo.getState() == 1 || appUserInfo.getState() == 4) {
            locationTv.setText(Tools.getVestParallelAddress());
        } else {
            locationTv.setText(showAddress);
        }
        contentLayout.addView(basicItemView);
        // The view was inflated with a null root, so addView gave it generated
        // LinearLayout.LayoutParams; that is why the cast works, and it only works after addView.
        LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) basicItemView.getLayoutParams();
        itemLayoutParams.setMargins(0, App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10), 0, 0);
        basicItemView.setLayoutParams(itemLayoutParams);
        // placedPhotoIndex is 0 only if the first photo was placed above, which also guarantees
        // photoList is non-null here. The second photo goes right after the basic info block.
        if (placedPhotoIndex == 0 && photoList.size() > 1) {
            placedPhotoIndex++;
            AlbumInfo albumInfo = photoList.get(placedPhotoIndex);
            addPhotoView(albumInfo, contentLayout, photoList, placedPhotoIndex);
        }

        // Profile details are every profile entry whose code is not the interests dictionary id,
        // shown as labels.
        if (profileDetailInfos != null && profileDetailInfos.size() > 0) {
            View detailItemView = LayoutInflater.from(App.mContext).inflate(R.layout.user_detail_item, null);
            List<SMutableArray> profileList = findMutableData(profileDetailInfos, false);
            LabelsView labelsView = detailItemView.findViewById(R.id.user_detail_item_label_view);
            TextView titleTv = detailItemView.findViewById(R.id.user_detail_item_title_tv);
            titleTv.setText(R.string.lab_profile_details);
            labelsView.setLabels(profileList, new LabelsView.LabelTextProvider<SMutableArray>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, SMutableArray data) {
                    // Each label reads as the attribution in a fixed dark color, then " - " and
                    // the option key.
                    return Html.fromHtml("<font color='#333333'>" + data.getAttribution() + "</font> - " + data.getKey());
                }
            });
            detailItemView.setId(R.id.user_detail_item_view);
            contentLayout.addView(detailItemView);

            // The third photo (index 2) goes under the profile details only when the first two
            // were placed and a third exists.
            if (placedPhotoIndex == 1 && photoList.size() > 2) {
                placedPhotoIndex++;
                AlbumInfo albumInfo = photoList.get(placedPhotoIndex);
                addPhotoView(albumInfo, contentLayout, photoList, placedPhotoIndex);
            }
        }

        if (profileDetailInfos != null && profileDetailInfos.size() > 0) {
            // Interest labels come from the same profile list, keeping only the interests-coded
            // entries; the section is skipped when the user picked none.
            List<SMutableArray> interestList = findMutableData(profileDetailInfos, true);
            if (interestList.size() > 0) {
                View detailItemView = LayoutInflater.from(App.mContext).inflate(R.layout.user_detail_item, null);
                LabelsView labelsView = detailItemView.findViewById(R.id.user_detail_item_label_view);
                TextView titleTv = detailItemView.findViewById(R.id.user_detail_item_title_tv);
                final List<InterestStyle> interestStyles = getInterestStyle();
                titleTv.setText(R.string.lab_my_interests);
                labelsView.setLabels(interestList, new LabelsView.LabelTextProvider<SMutableArray>() {
                    @Override
                    public CharSequence getLabelText(TextView label, int position, SMutableArray data) {
                        // Each label gets a random style every time its text is requested, so
                        // colors can differ between renders and between labels.
                        Random random = new Random();
                        int index = random.nextInt(interestStyles.size());
                        InterestStyle interestStyle = interestStyles.get(index);
                        label.setTextColor(Color.parseColor(interestStyle.fontColor));
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(Color.parseColor(interestStyle.bgColor));
                        // The large radius rounds the label background into pill-shaped ends.
                        drawable.setCornerRadius(100);
                        label.setBackground(drawable);
                        return data.getKey();
                    }
                });
                detailItemView.setId(R.id.user_interests_item_view);
                contentLayout.addView(detailItemView);
            }

            // After the placement above runs, placedPhotoIndex is 2, so this adds no second photo
            // at the same slot.
            if (placedPhotoIndex == 1 && photoList.size() > 2) {
                placedPhotoIndex++;
                AlbumInfo albumInfo = photoList.get(placedPhotoIndex);
                addPhotoView(albumInfo, contentLayout, photoList, placedPhotoIndex);
            }
        }

        // Interleave the remaining photos with the extra introduction sections
        int introSize = extraIntrList.size();
        // Counts the photos not yet placed. placedPhotoIndex is the index of the last photo already
        // added, so with 5 photos and indices 0..2 shown, photoSize = 5 - (2 + 1) = 2. With no
        // photos it is 0 - 0 = 0.
        int photoSize = (photoList != null ? photoList.size() : 0) - (placedPhotoIndex + 1);
        // Only introduction sections are left, for example when all photos were already placed or
        // there are none.
        if (photoSize <= 0 && introSize >= 1) {
            for (int i = 0; i < introSize; i++) {
                ExtraIntrInfo extraIntrInfo = extraIntrList.get(i);
                String titleText = UIHelper.getString(extraIntrInfo.titleResId);
                String value = extraIntrInfo.content;
                addExtraIntroduceView(titleText, value, contentLayout);
            }

        } else if (introSize <= 0 && photoSize >= 1) {
            for (int i = 0; i < photoSize; i++) {
                placedPhotoIndex++;
                AlbumInfo albumInfo = photoList.get(placedPhotoIndex);
                addPhotoView(albumInfo, contentLayout, photoList, placedPhotoIndex);
            }

        } else if (introSize >= 1 && photoSize >= 1) {
            int minSize = Math.min(introSize, photoSize);
            for (int i = 0; i < minSize; i++) {
                ExtraIntrInfo extraIntrInfo = extraIntrList.get(i);
                String titleText = UIHelper.getString(extraIntrInfo.titleResId);
                String value = extraIntrInfo.content;
                addExtraIntroduceView(titleText, value, contentLayout);
                placedPhotoIndex++;
                AlbumInfo albumInfo = photoList.get(placedPhotoIndex);
                addPhotoView(albumInfo, contentLayout, photoList, placedPhotoIndex);
                if (i == minSize - 1) {
                    if (minSize < introSize) {
                        for (int j = i + 1; j < introSize; j++) {
                            ExtraIntrInfo extraIntrInfo1 = extraIntrList.get(j);
                            String titleText1 = UIHelper.getString(extraIntrInfo1.titleResId);
                            String value1 = extraIntrInfo1.content;
                            addExtraIntroduceView(titleText1, value1, contentLayout);
                        }

                    } else if (minSize < photoSize) {
                        for (int j = i + 1; j < photoSize; j++) {
                            placedPhotoIndex++;
                            AlbumInfo albumInfo1 = photoList.get(placedPhotoIndex);
                            addPhotoView(albumInfo1, contentLayout, photoList, placedPhotoIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates one titled text block and appends it to the given container.
     */
    private void addExtraIntroduceView(String title, String value, ViewGroup viewGroup) {
        View itemView = LayoutInflater.from(App.mContext).inflate(R.layout.user_about_item, null);
        TextView aboutTv = itemView.findViewById(R.id.user_detail_item_about_tv);
        TextView titleTv = itemView.findViewById(R.id.user_detail_item_title_tv);
        titleTv.setText(title);
        aboutTv.setText(value);
        viewGroup.addView(itemView);
    }

    /**
     * The only section produced is Looking For, added when its text is not empty; the list keeps
     * the order in which sections are shown.
     */
    private List<ExtraIntrInfo> getExtraIntrInfos(ExtraIntroduceInfo introData) {
        List<ExtraIntrInfo> extraIntrInfos = new ArrayList<>();
        if (!StringUtils.isEmpty(introData.getLookingFor())) {
            extraIntrInfos.add(new ExtraIntrInfo(R.string.lab_looking_for, introData.getLookingFor()));
        }

        return extraIntrInfos;
    }

    /**
     * The eight background/text color pairs the interest labels choose from at random; each is
     * parsed by Color.parseColor, so it must stay a valid #RRGGBB or #AARRGGBB string.
     */
    private List<InterestStyle> getInterestStyle() {
        List<InterestStyle> interestStyles = new ArrayList<>();
        interestStyles.add(new InterestStyle("#33FF8559", "#FF8559"));
        interestStyles.add(new InterestStyle("#339873F7", "#9873F7"));
        interestStyles.add(new InterestStyle("#33FF6185", "#FF6185"));
        interestStyles.add(new InterestStyle("#3300CACF", "#00CACF"));
        interestStyles.add(new InterestStyle("#33217FCC", "#217FCC"));
        interestStyles.add(new InterestStyle("#33F9BF54", "#F9BF54"));
        interestStyles.add(new InterestStyle("#33EA5656", "#EA5656"));
        interestStyles.add(new InterestStyle("#33D85AFD", "#D85AFD"));

        return interestStyles;
    }

    /**
     * With isInterest true it keeps only entries whose code equals the interests dictionary id,
     * and with false every other entry, so the two calls split the profile list with no overlap.
     */
    private List<SMutableArray> findMutableData(ArrayList<ProfileDetailInfo> profileDetailInfos, boolean isInterest) {
        List<SMutableArray> sMutableArrays = new ArrayList<>();
        for (ProfileDetailInfo data : profileDetailInfos) {
            if (isInterest && data.getCode() == MatureDataID.SDItemDictionaryTypeINTERESTS.getId()) {
                sMutableArrays.addAll(findMutableArray(data));
            } else if (!isInterest && data.getCode() != MatureDataID.SDItemDictionaryTypeINTERESTS.getId()) {
                sMutableArrays.addAll(findMutableArray(data));
            }
        }
        return sMutableArrays;
    }

    /**
     * Looks up the dictionary for this entry's code and parses its value as a JSON list of lists.
     * Each inner list is [key, code] or [key, code, attribution]. An option is kept when its code
     * is in the user's comma-separated value. Example: a value of "3,7" with options ["A","3"],
     * ["B","5"], ["C","7"] gives A and C. The output follows dictionary order, and a code repeated
     * in the value adds that option twice.
     */
    private List<SMutableArray> findMutableArray(ProfileDetailInfo profileData) {
        List<SMutableArray> sMutableArrays = new ArrayList<>();
        KeyValue keyValue = AppDataManager.Instance().findDataById(profileData.getCode());
        Type kind = new TypeToken<List<List<String>>>() {
        }.getType();
        List<List<String>> lists = new Gson().fromJson(keyValue.getValue(), kind);
        for (int i = 0; i < lists.size(); i++) {
            List<String> objects = lists.get(i);
            // Inner lists need at least two items; a third item, when present, becomes the
            // attribution shown in profile labels.
            String code = objects.get(1);
            String key = objects.get(0);
            String attribution = objects.size() > 2 ? objects.get(2) : null;
            SMutableArray sMutableArray = new SMutableArray(code, key, attribution, keyValue.getKey());
            if (profileData != null) {
                String userDataValue = profileData.getValue();
                if (!StringUtils.isEmpty(userDataValue)) {
                    String[] dataIds = userDataValue.split(",");
                    for (String dataId : dataIds) {
                        if (code.equals(dataId)) {
                            sMutableArrays.add(sMutableArray);
                        }
                    }
                }
            }
        }
        return sMutableArrays;
    }

    /**
     * Later photos get a top margin and the default placeholder, and are stretched with FIT_XY;
     * the position passed on is the photo's index in photoList.
     */
    private void addPhotoView(AlbumInfo albumInfo, ViewGroup viewGroup, List<AlbumInfo> photoList, int position) {
        ConstrainImageView photoView = new ConstrainImageView(App.mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int height = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_20);
        photoView.setBackgroundResource(R.drawable.android_e5e5e5_ripple_oval_style);
        layoutParams.setMargins(0, height, 0, 0);
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        photoView.setLayoutParams(layoutParams);
        viewGroup.addView(photoView);
        setImageViewData(R.mipmap.app_default_pic, albumInfo.getCropUrl(300), photoView, photoList, position);
    }

    /**
     * Loads the 300 crop with rounded corners into the view. A tap opens the full-size viewer with
     * every photo's full URL (getUrl, not the crop) and the tapped index under "position", so the
     * viewer can start at the photo that was tapped.
     */
    private void setImageViewData(int placeholderId, String cropUrl, ImageView imageView, final List<AlbumInfo> photoList, final int position) {
        RoundedCorners roundedCorners = new RoundedCorners(Tools.dip2px(30));
        RequestOptions options = new RequestOptions().placeholder(placeholderId).transform(roundedCorners);
        Glide.with(App.mContext).load(cropUrl).apply(options).into(imageView);
        imageView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ArrayList<String> photos = new ArrayList<>();
                // The URL list is built at tap time from the same photoList, so its indices match
                // the position values given to addPhotoView.
                for (AlbumInfo albumInfo : photoList) {
                    photos.add(albumInfo.getUrl());
                }
                Intent intent = new Intent(UserVisitingCardActivity.this.mActivity, NetWorkResourceCheckActivity.class);
                intent.putExtra("resourceUris", photos);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void failedClick() {
        // Retries with the userId read in initViews; findDataCallBack then rebuilds the content
        // from scratch.
        loadData(userId);
    }

    /**
     * 打招呼成功
     */
    public void onEventMainThread(@NonNull SayHiInfo sayHiInfo) {
        // Only a greeting to the user on this card counts; the flag changes the isSayHi extra the
        // next say-hi screen gets, and no view is refreshed.
        if (userDetailInfo != null && userDetailInfo.getBaseInfo().getUserId().equals(sayHiInfo.getUserId())) {
            userDetailInfo.setSayHi(true);
        }
    }

    /**
     * One extra introduction section: a string resource id for the title and the text shown under
     * it.
     */
    static class ExtraIntrInfo {
        private int titleResId;
        private String content;

        public ExtraIntrInfo(int titleResId, String content) {
            this.titleResId = titleResId;
            this.content = content;
        }
    }

    /**
     * A background and text color pair, as color strings, for one interest label.
     */
    class InterestStyle {
        String bgColor;
        String fontColor;

        public InterestStyle(String bgColor, String fontColor) {
            this.bgColor = bgColor;
            this.fontColor = fontColor;
        }
    }

}
