/*
 * Lets the user edit one text value whose title, hint, prefilled content and length bounds all
 * come from intent extras. A live counter and the confirm button's enabled state are recomputed
 * from the trimmed length on every text change. Confirming sends the text through the presenter
 * only when the title matches the name label. A successful callback hands the saved value back to
 * the caller as the activity result and closes the screen.
 */
package com.torvolor.date.video.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvirio.library.activity.BaseMvpActivity;
import com.elvirio.library.entity.Result;
import com.elvirio.library.mvp.view.IBaseView;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.UIHelper;
import com.torvolor.date.video.chat.R;
import com.torvolor.date.video.chat.presenter.UserPresenter;

public class EditDataActivity extends BaseMvpActivity<IBaseView, UserPresenter> implements TextWatcher, IBaseView {
    private String title;
    private String content;
    private int maxLength;
    private int minLength;
    private View confirmView;
    private EditText contentEt;
    private TextView minLengthTv;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_edit_data);
        return true;
    }

    @Override
    protected void initViews() {
        String hint = super.getIntent().getStringExtra("hint");
        this.title = super.getIntent().getStringExtra("title");
        this.content = super.getIntent().getStringExtra("content");
        TextView headerContentTv = super.findViewById(R.id.header_layout_content_tv);
        contentEt = super.findViewById(R.id.activity_edit_data_content_et);
        confirmView = super.findViewById(R.id.activity_edit_data_confirm_bt);
        minLengthTv = super.findViewById(R.id.activity_edit_data_min_length_tv);
        // Defaults apply when the caller omits the extras: at least 1 and at most 500 characters.
        this.minLength = super.getIntent().getIntExtra("minLength", 1);
        this.maxLength = super.getIntent().getIntExtra("maxLength", 500);
        // The filter caps the raw text, spaces included, so the trimmed length checked later can
        // never exceed maxLength.
        contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
        // A short limit such as 20 characters gets a single-line field; longer limits allow
        // multiple lines.
        contentEt.setSingleLine(maxLength <= 20);
        UIHelper.showKeyBoard(contentEt);
        contentEt.setHint(hint);
        headerContentTv.setText(this.title);
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        // The watcher is attached before setText, so the prefilled content immediately produces a
        // counter and a confirm state. A null content leaves the field empty, which disables
        // confirm whenever minLength is 1 or more.
        contentEt.addTextChangedListener(this);
        contentEt.setText(content);
        int length = contentEt.getText().toString().length();
        // Puts the cursor after the prefilled text.
        contentEt.setSelection(length);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_edit_data_confirm_bt) {
            String nickName = contentEt.getText().toString().trim();
            if (StringUtils.isEmpty(nickName)) {
                UIHelper.showToast(R.string.not_submit_content);
            } else {
                // Submission happens only for the name field; for any other title a non-empty
                // value is accepted with no request and no feedback.
                if (UIHelper.getString(R.string.lab_name).equals(title)) {
                    mPresenter.updateBasic(nickName, true);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Example: with minLength 1 and maxLength 500, typing "  ab " gives length 2, a counter
        // reading 2/500 in the at-minimum color, and an enabled confirm button.
        int length = charSequence.toString().trim().length();
        String text = "<font color='" + (length >= minLength ? "#008000" : "#ff0000") + "'>" + length + "</font>";
        minLengthTv.setText(Html.fromHtml(text + "/" + maxLength));
        boolean flag = length >= minLength && length <= maxLength;
        confirmView.setEnabled(flag);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Success needs both the result flag and code 200; the returned data string goes back
        // under the "nickName" extra.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.log("更新用户基础信息成功：" + data.toString());
            Intent intent = new Intent();
            intent.putExtra("nickName", data.toString());
            super.setResult(RESULT_OK, intent);
            super.finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
