/*
 * Card-swipe matching screen built on the library CardFragment. It shows the current user's avatar
 * in the header, loads recommended cards and reports each swipe as a like or pass through a
 * service intent. When the user-detail request returns, it checks the returned profile. It then
 * opens, in order, the screen for unfinished detail fields, for interests, for looking-for text or
 * for self-introduction, and requests location data only when all of them are complete. Tapping a
 * card opens the user detail page by deep link, and a like or dislike result from that page is
 * replayed as a right or left swipe.
 */
package com.torvolor.date.video.chat.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.elvirio.card.adapter.CardAdapter;
import com.elvirio.card.adapter.MatchCardAdapter;
import com.elvirio.card.entity.LikeChooseInfo;
import com.elvirio.card.view.CardSlidePanel;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.SayHiInfo;
import com.elvirio.library.fragment.NormalBaseFragment;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.activity.EditAboutMeActivity;
import com.torvolor.date.video.chat.activity.EditInterestsActivity;
import com.torvolor.date.video.chat.activity.PerfectExtraActivity;
import com.torvolor.date.video.chat.data.MatureDataID;
import com.torvolor.date.video.chat.entity.ExtraIntroduceInfo;
import com.torvolor.date.video.chat.entity.ProfileDetailInfo;
import com.torvolor.date.video.chat.entity.UserDetailInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implements the card adapter's user-click callback, so taps on a card reach onUserClick.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class CardFragment extends com.elvirio.card.fragment.CardFragment implements MatchCardAdapter.OnUserClickListener<UserDetailInfo> {

    private ImageButton leftView;

    @Override
    protected void initViews(View view) {
        // The header's left button is reused to show the signed-in user's avatar.
        leftView = view.findViewById(R.id.header_layout_left_operate_view);
        BasicInfo baseUserInfo = AppUserManager.Instance().getUserInfo();
        int resource = Tools.getUserGenderAvatarSvgTransparentCircleImg(baseUserInfo.getGender());

        RequestOptions options = new RequestOptions().placeholder(resource)
                .transform(new CircleCrop(), new CenterCrop());
        // Loads getCropUrl(80) of the avatar into a circle, with the gender-based image shown
        // until it arrives.
        Glide.with(App.mContext).load(baseUserInfo.getCropUrl(80)).apply(options).into(leftView);
        leftView.setVisibility(View.VISIBLE);
        // The header view is set up before the base class initializes its own views.
        super.initViews(view);
    }


    @Override
    protected void initListener() {
        super.initListener();
        // onDelayClick below handles this view's id.
        leftView.setOnClickListener(new NormalBaseFragment.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_left_operate_view) {
            // Opens the user's own detail screen through an ARouter path; any other click falls
            // through to the base class.
            ARouter.getInstance().build("/app/MeDetailActivity").navigation();
        } else {
            super.onDelayClick(v);
        }
    }

    @Override
    public void onCardVanish(int index, int orientation) {
        // The like or pass is reported only while index is inside the adapter's count.
        int count = cardAdapter.getCount();
        if (index < count) {
            boolean chooseResult = orientation == CardSlidePanel.VANISH_TYPE_RIGHT;
            Tools.statisticsEvent(chooseResult ? "Slide_right" : "Slide_left");

            UserDetailInfo chosenUser = (UserDetailInfo) cardAdapter.getItem(index);
            // Example: with 7 cards, swiping index 6 gives 6+1 == 7 and 7 % 5 != 0, so the state
            // becomes Empty. With 10 cards, index 9 is skipped here and left to the round check
            // below.
            if ((index + 1) == count && count % 5 != 0) {
                setLoadingType(MatchEnum.Empty);
            }
            LikeChooseInfo info = new LikeChooseInfo(chosenUser.getBaseInfo().getUserId(), chooseResult);
            info.setNickName(chosenUser.getBaseInfo().getNickName());
            info.setAvatarUrl(chosenUser.getBaseInfo().getAvatar());

            info.setGender(chosenUser.getBaseInfo().getGender());
            // intent is the inherited service intent. Each swipe reuses it and overwrites the
            // likeChooseInfo extra before starting the service.
            intent.putExtra("likeChooseInfo", info);
            App.mContext.startService(intent);
        }

        // Every fifth swipe (index 4, 9, 14 and so on) switches to NextRound. This check also runs
        // when index is past the count.
        if ((index + 1) % 5 == 0) {
            setLoadingType(MatchEnum.NextRound);
        }
    }


    /**
     * SayHi 消息
     */
    public void onEventMainThread(@NonNull SayHiInfo event) {
        // Only the object the panel currently returns is checked, so a say-hi for any other card
        // is not recorded.
        UserDetailInfo userInfo = (UserDetailInfo) cardSlidePanel.getObject();
        if (userInfo != null) {
            if (userInfo.getBaseInfo().getUserId().equals(event.getUserId())) {
                userInfo.setSayHi(true);
            }
        }
    }


    @Override
    public CardAdapter getCardAdapter() {
        // Built with this fragment, which implements the user-click listener.
        return new com.torvolor.date.video.chat.adapter.MatchCardAdapter(this, mActivity);
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Code 6100 is checked before the tag, so any request that returns it shows RequestCap.
        if (result.getCode() == 6100) {
            setLoadingType(MatchEnum.RequestCap);
        } else if ("recommendCards".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                Type itemType = new TypeToken<List<UserDetailInfo>>() {
                }.getType();
                List<UserDetailInfo> userInfos = new Gson().fromJson(result.getData(), itemType);
                if (userInfos.size() != 0) {
                    // Card order from the server is randomized before the cards reach the adapter.
                    Collections.shuffle(userInfos);
                    setLoadingType(MatchEnum.Complete);
                    cardAdapter.onRefresh(userInfos, true);
                } else {
                    setLoadingType(MatchEnum.Empty);
                }
            } else {
                setLoadingType(MatchEnum.Failed);
            }
        } else if ("findUserDetail".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {

                Type itemType = new TypeToken<UserDetailInfo>() {
                }.getType();
                UserDetailInfo userInfo = new Gson().fromJson(result.getData(), itemType);
                ExtraIntroduceInfo extraIntroduceInfo = userInfo.getExtraIntroduceInfo();
                List<ProfileDetailInfo> profileDetailInfos = userInfo.getProfileDetailInfos();
                SparseArray<ProfileDetailInfo> profileArray = getProfileDetailInfos(profileDetailInfos);
                List<MatureDataID> detailsIds = findDetailsData(); // 所有资料数据

                List<MatureDataID> interestsIds = findInterestsData(); // 所有兴趣数据

                // Both calls pass false for isDetail, so the trim to three random ids never
                // applies and every unfinished id is returned.
                int[] detailsArray = getUndoneDataIds(profileArray, detailsIds, false);// 未完成的资料数据
                int[] interestsArray = getUndoneDataIds(profileArray, interestsIds, false);// 未完成的兴趣数据

                // Only the first unfinished step opens a screen: detail fields, then interests,
                // then the two about-me texts.
                if (detailsArray.length > 0) {
                    Intent mIntent = new Intent(App.mContext, PerfectExtraActivity.class);
                    mIntent.putExtra("undoneDetailIds", detailsArray);
                    super.startActivity(mIntent);
                } else if (interestsArray.length > 0) {
                    Intent mIntent = new Intent(App.mContext, EditInterestsActivity.class);
                    mIntent.putExtra("isPerfect", true);
                    super.startActivity(mIntent);
                } else {
                    // The looking-for text is checked before the self-introduction. Both open the
                    // same editor with a different title and hint.
                    if (StringUtils.isEmpty(extraIntroduceInfo.getLookingFor())) {
                        Intent mIntent = new Intent(App.mContext, EditAboutMeActivity.class);
                        mIntent.putExtra("hint", UIHelper.getString(R.string.lab_edit_looking_for_hint));
                        mIntent.putExtra("title", UIHelper.getString(R.string.lab_edit_looking_for));
                        mIntent.putExtra("isPerfect", true);
                        super.startActivity(mIntent);
                    } else if (StringUtils.isEmpty(extraIntroduceInfo.getIntroduceMyself())) {
                        Intent mIntent = new Intent(App.mContext, EditAboutMeActivity.class);
                        mIntent.putExtra("hint", UIHelper.getString(R.string.lab_edit_about_me_hint));
                        mIntent.putExtra("title", UIHelper.getString(R.string.lab_edit_about_me));
                        mIntent.putExtra("isPerfect", true);
                        super.startActivity(mIntent);
                    } else {
                        // Location data is requested only once every profile step is complete.
                        requestLocationData();
                    }
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * An id counts as unfinished when no profile entry has that code or its value is empty.
     * Example: if height (23) is filled, body type (6) is empty and the rest are absent, the
     * detail ids give [6, 22, 24, 41] in list order.
     */
    private int[] getUndoneDataIds(SparseArray<ProfileDetailInfo> profileArray,
                                   List<MatureDataID> dataIds, boolean isDetail) {
        List<MatureDataID> undoneValues = new ArrayList<>();

        for (MatureDataID mdId : dataIds) {
            ProfileDetailInfo detailItem = profileArray.get(mdId.getId());
            if (detailItem != null) {
                String value = detailItem.getValue();
                if (StringUtils.isEmpty(value)) {
                    undoneValues.add(mdId);
                }
            } else {
                undoneValues.add(mdId);
            }
        }

        // With isDetail true and more than three unfinished ids, only three random ones are kept.
        if (undoneValues.size() > 3 && isDetail) {
            undoneValues = findRandomDetailsData(undoneValues);
        }

        int[] detailsArray = new int[undoneValues.size()];
        for (int i = 0; i < undoneValues.size(); i++) {
            detailsArray[i] = undoneValues.get(i).getId();
        }
        return detailsArray;
    }

    /**
     * Draws random indexes until three distinct ids are collected, so the list must hold at least
     * three distinct ids; the caller's size check above four ensures this for the enum lists used.
     * The result follows HashSet iteration order, not the order of the draws.
     */
    private ArrayList<MatureDataID> findRandomDetailsData(List<MatureDataID> dataIds) {
        Random random = new Random();
        int size = dataIds.size();
        Set<MatureDataID> set = new HashSet<>();

        ArrayList<MatureDataID> randomIds = new ArrayList<>();

        while (set.size() < 3) {
            set.add(dataIds.get(random.nextInt(size)));
        }
        randomIds.addAll(set);
        return randomIds;
    }

    /**
     * This list order sets the order of the ids passed to PerfectExtraActivity.
     */
    private List<MatureDataID> findDetailsData() {
        List<MatureDataID> ids = new ArrayList<>();
        ids.add(MatureDataID.SDItemDictionaryTypeHEIGHT);
        ids.add(MatureDataID.SDItemDictionaryTypeBODY_TYPE);
        ids.add(MatureDataID.SDItemDictionaryTypeETHNICITY);
        ids.add(MatureDataID.SDItemDictionaryTypeZODIAC_SIGN);
        ids.add(MatureDataID.SDItemDictionaryTypeRELATIONSHIP_STATUS);
        return ids;
    }

    /**
     * Interests are a single entry, so the interests check yields either [43] or an empty array.
     */
    private List<MatureDataID> findInterestsData() {
        List<MatureDataID> ids = new ArrayList<>();
        ids.add(MatureDataID.SDItemDictionaryTypeINTERESTS);
        return ids;
    }

    /**
     * Indexes entries by code. A later entry with the same code replaces an earlier one, and a
     * null list gives an empty array.
     */
    public SparseArray<ProfileDetailInfo> getProfileDetailInfos(List<ProfileDetailInfo> profileDetailInfos) {
        SparseArray<ProfileDetailInfo> array = new SparseArray<>();
        if (profileDetailInfos != null) {
            for (ProfileDetailInfo detailInfo : profileDetailInfos) {
                array.put(detailInfo.getCode(), detailInfo);
            }
        }

        return array;
    }


    @Override
    public void onUserClick(UserDetailInfo userDetailInfo) {
        String userId = userDetailInfo.getBaseInfo().getUserId();
        Uri uri = Uri.parse("torvolor://" + App.mContext.getApplicationInfo().processName).
                buildUpon()
                .appendPath("UserDetail")
                .appendPath("params")
                .appendQueryParameter("isFormCard", "true")
                .appendQueryParameter("userId", userId)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The request code 30010 is matched in onActivityResult to replay the detail page's
        // choice.
        startActivityForResult(intent, 30010);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 30010: 用户详情页请求码, 30011: 喜欢, 30012: 不喜欢
        if (requestCode == 30010 && resultCode == 30011) {
            // Replays the like as a right swipe on the panel after 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardSlidePanel.vanishOnBtnClick(CardSlidePanel.VANISH_TYPE_RIGHT);
                }
            }, 500);

        } else if (requestCode == 30010 && resultCode == 30012) {
            // Replays the dislike as a left swipe on the panel after 500 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardSlidePanel.vanishOnBtnClick(CardSlidePanel.VANISH_TYPE_LEFT);
                }
            }, 500);
        }
        // Every result, including ones not matched above, is still passed to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShow(int position) {
    }
}
