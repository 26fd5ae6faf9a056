/*
 * Email verification-code screen. It reads the address from the "email" intent extra, shows it,
 * and starts a 120-second timer that keeps "resend" disabled until it ends. Continue is enabled
 * only when the field holds exactly six characters. Continue, or Done on the keyboard, sends the
 * code through SignPresenter.frLogin. Resend calls sendVerificationCode, and a successful reply
 * restarts the timer. findDataCallBack handles both replies: it opens the main screen after login,
 * routes to registration on code 10202, and otherwise shows an error toast.
 */
package com.elvirio.sign.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.application.App;
import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.AppUserManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.R;
import com.elvirio.sign.entity.DistBasicInfo;
import com.elvirio.sign.entity.FireBaseInfo;
import com.elvirio.sign.presenter.SignPresenter;
import com.alibaba.android.arouter.launcher.ARouter;

public class VerifCodeConfActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements TextWatcher, IBaseView, TextView.OnEditorActionListener {
    private TextView resendCodeTv;
    private View continueView;
    private EditText contentEt;

    private String email;
    /**
     * Holds the running resend timer so it can be cancelled on restart and in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_verif_code_conf);
        return true;
    }

    @Override
    protected void initViews() {
        continueView = super.findViewById(R.id.activity_verif_code_conf_continue_view);
        resendCodeTv = super.findViewById(R.id.activity_verif_code_conf_resend_tv);
        TextView emailTv = super.findViewById(R.id.activity_verif_code_conf_email_tv);
        contentEt = super.findViewById(R.id.activity_verif_code_conf_content_et);
        email = super.getIntent().getStringExtra("email");
        emailTv.setText(UIHelper.getString(R.string.lab_my_email_address, email));
        UIHelper.showKeyBoard(contentEt);
        // Starts disabled; onTextChanged enables it once six characters are typed.
        continueView.setEnabled(false);
        startDownTime();
    }

    /**
     * 开始计时
     */
    private void startDownTime() {
        resendCodeTv.setEnabled(false);

        // Cancelling first keeps a restart after a resend from leaving two timers updating the
        // same label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Sets the label to 120 right away, before the first tick arrives.
        resendCodeTv.setText(UIHelper.getString(R.string.lab_resend_code, 120));
        resendCodeTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorHintTxt));
        countDownTimer = new CountDownTimer(120000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendCodeTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorHintTxt));
                // Whole seconds left, rounded down: 119400 ms shows 119.
                int countdown = (int) (millisUntilFinished / 1000);
                resendCodeTv.setText(UIHelper.getString(R.string.lab_resend_code, countdown));
            }

            @Override
            public void onFinish() {
                resendCodeTv.setTextColor(ContextCompat.getColor(App.mContext, R.color.colorPrimary));
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                String reCode = UIHelper.getString(R.string.get_verification_code);
                resendCodeTv.setText(UIHelper.getString(R.string.lab_resend_code, reCode));
                // Resend becomes tappable again only after the full 120 seconds.
                resendCodeTv.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void initListener() {
        resendCodeTv.setOnClickListener(new BaseActivity.ClickListener());
        continueView.setOnClickListener(new BaseActivity.ClickListener());
        contentEt.addTextChangedListener(this);
        contentEt.setOnEditorActionListener(this);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_verif_code_conf_resend_tv) {
            // Without an email there is nothing to resend to, so the tap is ignored.
            if (!StringUtils.isEmpty(email)) {
                mPresenter.sendVerificationCode(email, true);
            }
        } else if (view.getId() == R.id.activity_verif_code_conf_continue_view) {
            String code = contentEt.getText().toString();
            if (!StringUtils.isEmpty(code) && code.length() == 6) {
                FireBaseInfo firebaseInfo = new FireBaseInfo(email, 1);
                // parseInt drops leading zeros, so "012345" is sent as 12345.
                firebaseInfo.setCode(Integer.parseInt(code));
                mPresenter.frLogin(firebaseInfo, true);
            } else {
                UIHelper.showToast(R.string.lab_enter_6_digit_verification_code);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String content = s.toString();
        // Exactly six characters enables Continue; five or seven disables it.
        continueView.setEnabled(content.length() == 6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks do not update views after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        if (result.isSuccess() && result.getCode() == 200) {
            // A success with empty data falls through to the error toast below.
            if (!StringUtils.isEmpty(result.getData())) {
                if ("sendVerificationCode".equals(result.getTag())) {
                    // A successful resend restarts the countdown, disabling resend again.
                    startDownTime();
                } else if ("frLogin".equals(result.getTag())) {
                    BasicInfo basicInfo = AppUserManager.Instance().getBasicInfo(result.getData());
                    // If parsing fails or there is no user id, nothing happens and no toast is
                    // shown.
                    if (basicInfo != null && !StringUtils.isEmpty(basicInfo.getUserId())) {
                        AppUserManager.Instance().setAppUserInfo(basicInfo);
                        String ryToken = AppUserManager.Instance().getRyToken();
                        ((App) App.mContext).connectRong(ryToken);
                        ARouter.getInstance().build("/app/MainActivity").navigation();
                    }
                }
                return;
            }
        } else if (result.getCode() == 10202) {
            FireBaseInfo firebaseInfo = (FireBaseInfo) tag;
            Bundle bundle = new Bundle();
            DistBasicInfo basicInfo = new DistBasicInfo(firebaseInfo.getIdToken(), firebaseInfo.getIdentityType());
            bundle.putParcelable("basicInfo", basicInfo);
            ARouter.getInstance().build("/app/RegisterActivity").with(bundle).navigation();
            return;
        }
        UIHelper.showToast(result, R.string.network_request_failed);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done on the keyboard runs the same checks as tapping Continue.
            continueView.performClick();
        }
        // Returning false leaves the keyboard's default handling of the action in place.
        return false;
    }
}
