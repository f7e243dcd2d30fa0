/*
 * Shows an HTML agreement page bundled in the app assets inside a WebView and sets the title
 * through the BaseActivty hooks. initData reads wv_yms, so it needs initView to have found the
 * WebView first.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

public class YueMeServiceActivity extends BaseActivty {

    WebView wv_yms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("约觅服务协议");
    }

    @Override
    protected void initData() {
        localHtml("file:///android_asset/agreement_ym/xy_login.html");
    }

    @Override
    protected void setListener() {
        setBackListener(null);
    }

    @Override
    protected void initView() {
        wv_yms = (WebView) findViewById(R.id.wv_yms);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_yue_me_service);
    }
    /**
     * A failure from the WebView load is caught and printed, so it does not propagate out of
     * initData.
     */
    private void localHtml(String url) {
        try {
            wv_yms.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
