/*
 * Reads a WebInfo from the "webInfoJson" query parameter of the launching intent's data URI. It
 * puts the title in the header and loads the url in the WebView.
 */
package com.elvirio.library.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvirio.library.R;
import com.elvirio.library.entity.WebInfo;
import com.google.gson.Gson;

/**
 * Web page screen behind the deep link torvolor://<process>/NetWeb/params?webInfoJson=<WebInfo>
 * (terms and privacy): shows the page's title and loads its url.
 */
public class NetWebActivity extends BaseActivity {

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_net_web);
        return true;
    }

    @Override
    protected void initViews() {
        // The intent must carry a data URI that has this parameter, or the values below are null.
        Uri uri = super.getIntent().getData();
        // The parameter is JSON that Gson turns into a WebInfo with a title and a url.
        WebInfo webInfo = new Gson().fromJson(uri.getQueryParameter("webInfoJson"), WebInfo.class);
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        WebView webView = super.findViewById(R.id.activity_net_web_view);
        titleTv.setText(webInfo.getTitle());
        webView.loadUrl(webInfo.getUrl());
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onDelayClick(View view) {
    }
}
