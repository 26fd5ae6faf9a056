/*
 * Collects a nickname, shows a live length counter, and checks the name with the server before
 * registration moves on. The text field is prefilled from basicInfo, and each edit recolours the
 * counter and enables continue only for trimmed lengths within 6 to 20. getMessage does the local
 * checks; when it finds no problem, startNetworkCheck asks the presenter to check the name, and
 * findDataCallBack either lets the register activity submit or shows that the name is taken.
 */
package com.elvirio.sign.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvirio.library.entity.BasicInfo;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.R;
import com.elvirio.sign.presenter.SignPresenter;

public class RegisterNickFragment extends BaseRegisterFragment<IBaseView, SignPresenter> implements IBaseView, TextWatcher, TextView.OnEditorActionListener {
    private TextView maxLengthTv;
    private EditText contentEt;
    /**
     * Trimmed lengths below minLength turn the counter red and block continue; maxLength is the
     * upper bound and also appears in the counter as the literal "/20".
     */
    private int minLength = 6;
    private int maxLength = 20;
    private View continueView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_nick, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        continueView = rootView.findViewById(R.id.fragment_register_continue_view);

        maxLengthTv = rootView.findViewById(R.id.fragment_register_max_length_tv);
        contentEt = rootView.findViewById(R.id.fragment_register_content_et);
        // Prefilling happens before the text watcher is added, so it does not fire onTextChanged;
        // loadData sets the first counter and button state instead.
        contentEt.setText(basicInfo.getNickName());

        initListener();
        loadData();
    }

    @Override
    protected void loadData() {

        // This first count uses the untrimmed text and any non-zero length up to maxLength, unlike
        // onTextChanged, which trims and also applies minLength.
        int length = contentEt.getText().toString().length();
        maxLengthTv.setText(UIHelper.getString(R.string.lab_name_max_length, length));

        continueView.setEnabled(length != 0 && length <= maxLength);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the soft keyboard on the name field as soon as the step is shown.
        UIHelper.showKeyBoard(contentEt);
    }

    @Override
    protected void initListener() {
        contentEt.setOnEditorActionListener(this);
        contentEt.addTextChangedListener(this);
        continueView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.fragment_register_continue_view) {
            super.getRegisterActivity().continueRegister();
        }
    }

    @Override
    public String getMessage() {

        // Whitespace around the name is ignored, so "   ab  " counts as 2 characters and fails the
        // minimum of 6.
        String nickName = contentEt.getText().toString().trim();
        if (StringUtils.isEmpty(nickName)) {
            return UIHelper.getString(R.string.name_not_null);
        }
        if (nickName.length() < minLength) {
            return UIHelper.getString(R.string.name_length_error);
        }
        return null;
    }

    @Override
    public BasicInfo getBasicInfo() {

        // The trimmed text is what gets stored, matching what getMessage validated.
        String nickName = contentEt.getText().toString().trim();
        basicInfo.setNickName(nickName);

        return basicInfo;
    }


    @Override
    public void startNetworkCheck() {

        String message = getMessage();
        String nickName = contentEt.getText().toString().trim();
        // The server check runs only when the local checks pass; otherwise nothing is sent.
        if (StringUtils.isEmpty(message)) {
            mPresenter.checkName(nickName, true);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object tag) {
        // Success needs both the success flag and code 200; any other result shows the server's
        // message or a generic network error.
        if (result.isSuccess() && result.getCode() == 200) {
            // The data must be exactly the string "true" to submit; any other value is treated as
            // the name being in use.
            if ("true".equals(result.getData())) {
                super.getRegisterActivity().submitData();
            } else {
                UIHelper.showToast(R.string.name_has_been_used);
            }

        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public boolean isNetworkCheck() {
        // Returning true marks this step as the one that needs the server check.
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: "abc" gives 3, shown in red as "3/20" with continue disabled; "abcdefg" gives
        // 7, shown in green with continue enabled.
        int length = s.toString().trim().length();
        String color = length >= minLength ? "#008000" : "#ff0000";
        String text = "<font color='" + color + "'>" + length + "</font>";
        maxLengthTv.setText(Html.fromHtml(text + "/20"));
        continueView.setEnabled(length >= minLength && length <= maxLength);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // The keyboard's Done action does the same as tapping continue.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            super.getRegisterActivity().continueRegister();
        }
        // False leaves the event unconsumed, so the editor's own Done handling still runs.
        return false;
    }
}
