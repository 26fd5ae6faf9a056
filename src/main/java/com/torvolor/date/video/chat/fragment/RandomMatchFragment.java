/*
 * Drives the random video match tab. initViews wires the start button, the coins button and a
 * feedback link inside a text view. loadData may show a once-a-day coin sale dialog when the
 * user's balance is low. Both buttons send a request through UserPresenter. findDataCallBack sorts
 * the replies by their result tag into a coin purchase page, a video call or a match preview
 * screen. Any failed reply, and any tag that is not handled, ends in a network failure toast.
 */
package com.torvolor.date.video.chat.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elvirio.library.application.App;
import com.elvirio.library.entity.ProductOutInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.UserAttrInfo;
import com.elvirio.library.fragment.BaseMvpFragment;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.main.activity.FeedbackActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.activity.RandomVideoActivity;
import com.torvolor.date.video.chat.entity.UserDetailInfo;
import com.torvolor.date.video.chat.entity.UserPreviewInfo;
import com.torvolor.date.video.chat.presenter.UserPresenter;
import com.torvolor.date.video.chat.view.CoinsSaleDialog;

import io.rong.callkit.RongCallKit;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 开始视频通话
 */
public class RandomMatchFragment extends BaseMvpFragment<IBaseView, UserPresenter> implements IBaseView {


    private View startView;
    private TextView feedBackTv;
    private View coinsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_random_match, container, false);
    }

    @Override
    protected void initViews(View parentView) {
        // An analytics event is logged every time the views are built, not only when the start
        // button is pressed.
        Tools.statisticsEvent("Click_videocall");
        feedBackTv = parentView.findViewById(R.id.fragment_random_match_feedback_tv);
        startView = parentView.findViewById(R.id.fragment_random_match_start_view);
        coinsView = parentView.findViewById(R.id.fragment_random_match_coins_ib);
        int contentColor = ContextCompat.getColor(App.mContext, R.color.colorFFCC5F);
        // Only the text after the first ", " in the layout's string becomes the clickable feedback
        // link.
        initAgreement(feedBackTv, contentColor);

        initListener();
    }

    @Override
    protected void loadData() {
        // The stored value is a JSON array of ProductOutInfo. When it is empty or absent, no
        // dialog is considered.
        String productOutInfos = Tools.getDataParam("productOutInfos");

        if (!StringUtils.isEmpty(productOutInfos)) {
            int currentCoins = AppUserManager.Instance().coins();
            Type type = new TypeToken<List<ProductOutInfo>>() {
            }.getType();
            List<ProductOutInfo> productOutInfoList = new Gson().fromJson(productOutInfos, type);
            // The dialog is only offered when at least one product parsed and the balance is below
            // 100 coins, so 99 qualifies and 100 does not.
            if (null != productOutInfoList && productOutInfoList.size() > 0 && currentCoins < 100) {
                long currentTimeMillis = System.currentTimeMillis();
                long longData = Tools.getLongData("showSaleAlert");
                // 86400000 ms is 24 hours. A stamp 23 hours old gives a difference below the
                // limit, so the dialog is skipped.
                if (currentTimeMillis - longData >= 86400000) {
                    // The timestamp is saved before the dialog opens, so the next day-long wait
                    // starts now even if the user dismisses the dialog at once.
                    Tools.updateDataSp("showSaleAlert", String.valueOf(currentTimeMillis));
                    // Only the first product in the list is offered.
                    ProductOutInfo productOutInfo = productOutInfoList.get(0);
                    Intent intent = new Intent(App.mContext, CoinsSaleDialog.class);
                    intent.putExtra("productOutInfo", productOutInfo);
                    super.startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        startView.setOnClickListener(new ClickListener());
        coinsView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_random_match_coins_ib) {
            // The reply is handled in findDataCallBack under the "findWholeUser" tag, which always
            // opens the purchase page.
            mPresenter.findWholeUser(true);
            Tools.statisticsEvent("video_tab_get_coins_check", new HashMap<String, String>());
        } else if (v.getId() == R.id.fragment_random_match_start_view) {
            // The reply is handled under the "findMatchPreview" tag and opens RandomVideoActivity.
            mPresenter.findMatchPreview(true);
            Tools.statisticsEvent("video_call_start_check", new HashMap<String, String>());
        }
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object args) {
        // A result must both report success and carry code 200. If either check fails, control
        // skips every branch and reaches the failure toast.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("findNearUser".equals(result.getTag())) {
                UserAttrInfo userAttrInfo = new Gson().fromJson(result.getData(), UserAttrInfo.class);
                // Below 100 coins the call is replaced by the purchase page, with the current
                // balance passed as a string, for example "40".
                if (userAttrInfo.getCoins() < 100) {
                    Bundle bundle = new Bundle();
                    bundle.putString("coins", String.valueOf(userAttrInfo.getCoins()));
                    ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
                } else {
                    // Even with enough coins, an empty user id means no one was matched, so a
                    // toast is shown instead of a call.
                    if (!StringUtils.isEmpty(userAttrInfo.getUserId())) {
                        RongCallKit.startSingleCall(mActivity, userAttrInfo.getUserId(), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
                    } else {
                        UIHelper.showToast(R.string.lab_no_online_members);
                    }
                }
                // Each handled tag returns here, so the failure toast below is reached only by
                // failed results or tags that are not listed.
                return;
            } else if ("findWholeUser".equals(result.getTag())) {
                Type userDetailInfos = new TypeToken<UserDetailInfo>() {
                }.getType();
                // Here the balance is passed to the purchase page whatever its size, unlike the
                // 100-coin check in the findNearUser branch.
                UserDetailInfo userDetailInfo = new Gson().fromJson(result.getData(), userDetailInfos);
                Bundle bundle = new Bundle();
                bundle.putString("coins", String.valueOf(userDetailInfo.getCoins()));
                ARouter.getInstance().build("/pay/CoinsSalePayActivity").with(bundle).navigation();
                return;
            } else if ("findMatchPreview".equals(result.getTag())) {
                UserPreviewInfo userPreviewInfo = new Gson().fromJson(result.getData(), UserPreviewInfo.class);
                Intent intent = new Intent(App.mContext, RandomVideoActivity.class);
                intent.putExtra("userPreviewInfo", userPreviewInfo);
                super.startActivity(intent);
                return;
            }
        }
        // Shared fallback for failed requests and for any tag not handled above.
        UIHelper.showToast(R.string.network_request_failed);

    }


    /**
     * Makes the tail of the view's current text clickable so that it opens the feedback screen.
     * The text must already be set, and it should contain ", ". For "Problems, send feedback",
     * indexOf gives 8, so "send feedback" from index 10 becomes the link. Without ", ", indexOf
     * returns -1, so the link starts at the second character. With empty text, substring(1)
     * throws.
     */
    public void initAgreement(TextView contentText, int primaryColor) {
        String fullText = contentText.getText().toString();
        SpannableString spannableString = new SpannableString(fullText);
        String content = contentText.getText().toString();
        String clickText = content.substring(content.indexOf(", ") + 2);
        TxtClickListener clickListener = new TxtClickListener();
        // The span's start is found by searching the full text for clickText, and its end is that
        // start plus the link's length.
        spannableString.setSpan(new Clickable(clickListener, primaryColor), fullText.indexOf(clickText),
                fullText.indexOf(clickText) + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText.setText(spannableString);
        // 这一句不能忘 否则点击无效
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the link from showing a colored background when it is
        // pressed.
        contentText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * A span that hands its click to a View.OnClickListener and draws its text underlined in a
     * chosen color.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener mListener, int color) {
            this.mListener = mListener;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the default link styling first, and the lines after it then
            // override the underline and the color.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    /**
     * Opens FeedbackActivity. Because it extends NoDoubleClickListener, its work is done in
     * onNoDoubleClick rather than onClick.
     */
    public class TxtClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            Intent intent = new Intent(mActivity, FeedbackActivity.class);
            startActivity(intent);
        }
    }
}
