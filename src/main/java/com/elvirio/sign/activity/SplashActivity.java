/*
 * Login entry screen that offers visitor login and email login, turns the agreement text into two
 * tappable links, and opens the server-address screen on a long press. Visitor login sends a
 * FireBaseInfo through SignPresenter.frLogin, and the presenter answers in findDataCallBack. That
 * callback either routes to registration, stores the returned user and opens the main screen, or
 * shows an error toast. For the agreement links, Clickable draws the link text and forwards taps
 * to TxtClickListener, which opens the page through a custom-scheme VIEW intent. The listener
 * setup in initListener uses the views that initViews looked up.
 */
package com.elvirio.sign.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.entity.WebInfo;
import com.elvirio.library.listener.NoDoubleClickListener;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.R;
import com.elvirio.sign.entity.DistBasicInfo;
import com.elvirio.sign.entity.FireBaseInfo;
import com.elvirio.sign.presenter.SignPresenter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

@Route(path = "/sign/SplashActivity")
public class SplashActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView, View.OnLongClickListener {

    private TextView userAgreementTv;
    private View visitorLoginView;
    private View emailLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(false);
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash);
        // Logs an analytics event each time the layout is set up.
        Tools.statisticsEvent("LoginUser");
        return true;
    }

    @Override
    protected void initViews() {
        userAgreementTv = super.findViewById(R.id.activity_splash_user_agreement_tv);
        visitorLoginView = super.findViewById(R.id.activity_splash_visitor_login_bt);
        emailLoginView = super.findViewById(R.id.activity_splash_email_login_bt);
        // Both agreement links use this color, applied in Clickable.updateDrawState.
        int contentColor = ContextCompat.getColor(App.mContext, R.color.color999999);
        initAgreement(userAgreementTv, contentColor);
    }

    @Override
    protected void initListener() {
        visitorLoginView.setOnClickListener(new BaseActivity.ClickListener());
        emailLoginView.setOnClickListener(new BaseActivity.ClickListener());
        // A long press anywhere on the root content view is a hidden entry to UpdateLinkActivity.
        super.findViewById(android.R.id.content).setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        super.startActivity(new Intent(this, UpdateLinkActivity.class));
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_splash_visitor_login_bt) {
            Tools.statisticsEvent("Click_continue_as_visitor");
            // App.gaId fills both of the first two arguments, with identity type 6. The 10201
            // branch of findDataCallBack casts the callback tag back to FireBaseInfo, so it relies
            // on the presenter passing this object through.
            FireBaseInfo firebaseInfo = new FireBaseInfo(App.gaId, App.gaId, 6);
            mPresenter.frLogin(firebaseInfo, true);
        } else if (view.getId() == R.id.activity_splash_email_login_bt) {
            super.startActivity(new Intent(this, EmailInputActivity.class));
        }
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Only frLogin results are handled here, and results with any other tag are ignored.
        if ("frLogin".equals(result.getTag())) {
            // Code 10201 opens registration with the nickname, open id and identity type taken
            // from the original request, and null as the first field.
            if (result.getCode() == 10201) {
                FireBaseInfo firebaseInfo = (FireBaseInfo) tag;
                Bundle bundle = new Bundle();
                String openId = firebaseInfo.getOpenId();
                String nickName = firebaseInfo.getNickName();
                int identityType = firebaseInfo.getIdentityType();
                DistBasicInfo basicInfo = new DistBasicInfo(null, nickName, openId, identityType);
                bundle.putParcelable("basicInfo", basicInfo);
                ARouter.getInstance().build("/app/RegisterActivity").with(bundle).navigation();
            } else if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo(result.getData());
                // If the data cannot be parsed or has no user id, nothing happens: no toast is
                // shown and the user stays on this screen.
                if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
                    AppUserManager.Instance().setAppUserInfo(basicInfo);
                    String ryToken = AppUserManager.Instance().getRyToken();
                    ((App) App.mContext).connectRong(ryToken);
                    ARouter.getInstance().build("/app/MainActivity").navigation();
                    // Finishing removes the splash screen, so Back from the main screen does not
                    // return to login.
                    super.finish();
                }
            } else {
                // Covers every other frLogin result, including failures and success codes with
                // empty data.
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        }
    }

    /**
     * Splits the text after the word "our" at " and " into two link titles. For example, "By
     * continuing you agree to our Terms of Use and Privacy Policy" gives "Terms of Use" and
     * "Privacy Policy". The text must contain " and " after "our", or array[1] throws.
     */
    public void initAgreement(TextView textView, int contentColor) {
        String contentAgreement = textView.getText().toString();
        SpannableString agreements = new SpannableString(contentAgreement);
        String fullAgreement = textView.getText().toString();
        int idx = fullAgreement.indexOf("our") + 3;
        // The extra +1 skips the space that follows "our".
        String showAgreement = fullAgreement.substring(idx + 1);
        String[] array = showAgreement.split(" and ");
        String agrA = array[0];
        String agrB = array[1];

        TxtClickListener agrAClickListener = new TxtClickListener(agrA, "http://image.host.example/terms.html");
        // The span bounds come from the first occurrence of the title in the full text.
        agreements.setSpan(new Clickable(agrAClickListener, contentColor), contentAgreement.indexOf(agrA), contentAgreement.indexOf(agrA) + agrA.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TxtClickListener agrBClickListener = new TxtClickListener(agrB, "http://image.host.example/privacy.html");
        agreements.setSpan(new Clickable(agrBClickListener, contentColor), contentAgreement.indexOf(agrB), contentAgreement.indexOf(agrB) + agrB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(agreements);
        // 下面这2个是必须要写，否则点击无效果
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the link from showing a colored background while it is
        // pressed.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * Span that forwards taps to a listener and draws its text underlined in the given color.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        private int color;

        public Clickable(View.OnClickListener mListener, int color) {
            this.mListener = mListener;
            this.color = color;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }

    /**
     * Opens one agreement page when its link is tapped, using the title and URL fixed at
     * construction.
     */
    public class TxtClickListener extends NoDoubleClickListener {
        public String title;
        public String webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("torvolor://" + SplashActivity.this.getApplicationInfo().processName).buildUpon().appendPath("NetWeb")
                    .appendPath("params")
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo)).build());
            SplashActivity.this.startActivity(intent);

        }
    }

}
