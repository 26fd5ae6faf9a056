/*
 * Screen for entering a server address. On save it appends "/torvolor/", stores the result under
 * "domainName" through Tools.updateDataSp, and closes. Empty input only shows a prompt toast and
 * stays open. The splash screen opens it on a long press.
 */
package com.elvirio.sign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvirio.library.activity.BaseActivity;
import com.elvirio.library.utils.StringUtils;
import com.elvirio.library.utils.Tools;
import com.elvirio.library.utils.UIHelper;
import com.elvirio.sign.R;

public class UpdateLinkActivity extends BaseActivity {

    private EditText linkUrlEt;
    private View saveView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_update_link);
        return true;
    }

    @Override
    protected void initViews() {
        saveView = super.findViewById(R.id.activity_update_link_save_bt);
        linkUrlEt = super.findViewById(R.id.activity_update_link_url_et);
        // The keyboard opens right away because typing the address is the only task here.
        UIHelper.showKeyBoard(linkUrlEt);
    }

    @Override
    protected void initListener() {
        saveView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_update_link_save_bt) {
            String urlStr = linkUrlEt.getText().toString();
            // Only an empty string is rejected; the address format is not checked.
            if (StringUtils.isEmpty(urlStr)) {
                UIHelper.showToast("请输入服务器地址.");
            } else {
                // "/torvolor/" is always appended, so the address should be entered without a
                // trailing slash. Otherwise the stored value contains "//".
                urlStr = urlStr + "/torvolor/";
                UIHelper.showToast("保存成功.");
                // The value is saved before finish, so it is already stored when the previous
                // screen resumes.
                Tools.updateDataSp("domainName", urlStr);
                super.finish();
            }
        }
    }
}
