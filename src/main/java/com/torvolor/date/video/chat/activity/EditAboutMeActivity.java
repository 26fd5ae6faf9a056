/*
 * Edits one free-text profile field, chosen by the title passed in the Intent, and submits it
 * through UserPresenter. The activity is its own TextWatcher: each change redraws a counter of the
 * trimmed length that turns green at 20 characters. On submit it sends a JSON object keyed by the
 * field. On success it returns the text to the caller as the result extra value and posts tab
 * events. With isPerfect set, the back button is hidden and back presses are ignored.
 */
package com.torvolor.date.video.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.entity.MainTabType;
import com.elvirio.library.entity.Result;
import com.elvirio.library.manager.EventBusManager;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.google.gson.Gson;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.presenter.UserPresenter;

import java.util.HashMap;
import java.util.Map;

public class EditAboutMeActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements IBaseView, TextWatcher {

    /**
     * Selects which field is saved; it must equal one of the two string resources compared in
     * onDelayClick.
     */
    private String title;
    /**
     * When true, back is disabled and a successful save also posts the Card tab event.
     */
    private boolean isPerfect;
    private EditText contentEt;
    private View continueView;
    private TextView maxLengthTv;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_about);
        return true;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        isPerfect = intent.getBooleanExtra("isPerfect", false);
        continueView = super.findViewById(R.id.activity_edit_about_continue_view);
        maxLengthTv = super.findViewById(R.id.activity_edit_about_max_length_tv);
        contentEt = super.findViewById(R.id.activity_edit_about_content_et);
        TextView headerTitleTV = super.findViewById(R.id.header_layout_content_tv);
        String value = intent.getStringExtra("value");
        title = intent.getStringExtra("title");

        String hint = intent.getStringExtra("hint");
        if (!StringUtils.isEmpty(value)) {
            contentEt.setText(value);
            contentEt.setSelection(value.length());
            // Called directly so the counter shows the prefilled length at once, e.g. 25
            // characters in green, without waiting for an edit.
            onTextChanged(value, 0, 0, 0);
        }
        UIHelper.showKeyBoard(contentEt);
        isShowBackBut = !isPerfect;
        contentEt.setHint(hint);
        headerTitleTV.setText(title);
    }


    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
        contentEt.addTextChangedListener(this);
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_edit_about_continue_view) {
            String content = contentEt.getText().toString().trim();
            // The 20-character minimum is checked on trimmed text, matching the counter. No upper
            // bound is checked here; 500 appears only in the counter label.
            if (content.length() < 20) {
                UIHelper.showToast(R.string.lab_20_characters);
            } else {
                Map<String, Object> params = new HashMap<>();
                // If title matches neither resource, params stays empty and {} is still sent.
                if (UIHelper.getString(R.string.lab_edit_about_me).equals(title)) {
                    params.put("introduceMyself", content);
                } else if (UIHelper.getString(R.string.lab_edit_looking_for).equals(title)) {
                    params.put("lookingFor", content);
                }
                String json = new Gson().toJson(params);
                mPresenter.updateIntroduction(json, true);
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        if (result.isSuccess() && result.getCode() == 200) {
            Intent intent = new Intent(this, EditUserActivity.class);
            // The Card tab event is posted only when isPerfect is set; the Me tab event below is
            // posted on every success.
            if (isPerfect) {
                EventBusManager.Instance().post(MainTabType.Card);
            }
            UIHelper.log("更新用户基础信息成功：" + data.toString());
            // The text is read again from the field and trimmed, giving the same value that was
            // sent.
            String content = contentEt.getText().toString().trim();
            EventBusManager.Instance().post(MainTabType.Me);
            intent.putExtra("value", content);
            super.setResult(RESULT_OK, intent);
            UIHelper.showToast(R.string.lab_success);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String content = s.toString().trim();
        int length = content.length();
        // Red below 20 trimmed characters and green from 20 up, e.g. 19 shows (19/500) in red and
        // 20 shows (20/500) in green.
        String color = "#ff0000";
        if (length >= 20) {
            color = "#008000";
        }
        String textFlag = "<font color='" + color + "'>" + length + "</font>";
        maxLengthTv.setText(Html.fromHtml("(" + textFlag + "/500)"));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        // Swallows the back press while isPerfect is set.
        if (isPerfect) {
            return;
        }
        super.onBackPressed();
    }

}
