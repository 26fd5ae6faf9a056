/*
 * Email entry step of sign-in. The continue button stays disabled until the text matches an email
 * pattern. Pressing it, or the keyboard's Done action, asks SignPresenter to send a verification
 * code. A successful reply opens VerifCodeConfActivity with the address as the "email" extra; a
 * failed one only shows a toast.
 */
package com.elvirio.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.R;
import com.elvirio.sign.presenter.SignPresenter;

import java.util.regex.Pattern;

public class EmailInputActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements TextWatcher, IBaseView, TextView.OnEditorActionListener {

    private View continueView;
    private EditText contentEt;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_email_input);
        return true;
    }

    @Override
    protected void initViews() {
        continueView = findViewById(R.id.activity_email_input_continue_view);
        contentEt = findViewById(R.id.activity_email_input_content_et);
        // The keyboard is raised for the field at once, and continue starts disabled because the
        // field is empty.
        UIHelper.showKeyBoard(contentEt);
        continueView.setEnabled(false);
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
        contentEt.addTextChangedListener(this);
        contentEt.setOnEditorActionListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_email_input_continue_view) {
            String email = contentEt.getText().toString();
            // The text is checked again here because onEditorAction calls performClick directly,
            // without looking at whether the button is enabled.
            if (StringUtils.isEmpty(email) || !verifyEmailFormat(email)) {
                UIHelper.showToast(R.string.email_format_error);
                return;
            }
            mPresenter.sendVerificationCode(email, true);
        }
    }

    /**
     * The pattern needs an alphanumeric first character and at least one more local character,
     * each optionally preceded by one separator such as '-' or '.'. Each domain label is
     * alphanumeric with at most one inner hyphen group, and the last label must have two or more
     * letters.
     */
    private boolean verifyEmailFormat(String email) {
        Pattern ePattern = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        return ePattern.matcher(email).matches();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String email = s.toString();
        // Runs on every edit, so the button's enabled state always follows the current text.
        continueView.setEnabled(verifyEmailFormat(email));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object email) {
        // A reply counts as success only when isSuccess, code 200 and non-empty data all hold.
        if (!result.isSuccess() || result.getCode() != 200 || StringUtils.isEmpty(result.getData())) {
            UIHelper.showToast(result, R.string.network_request_failed);
            return;
        }
        Intent intent = new Intent(this, VerifCodeConfActivity.class);
        // The second callback argument is converted with toString and forwarded as the "email"
        // extra, so it must be non-null.
        intent.putExtra("email", email.toString());
        startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            continueView.performClick();
        }
        // Returning false leaves the Done action to its default handling as well.
        return false;
    }
}
