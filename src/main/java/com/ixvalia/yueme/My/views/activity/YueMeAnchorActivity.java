/*
 * Shows a fixed page of booking-order notes that is loaded from the app's bundled assets into a
 * WebView.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

public class YueMeAnchorActivity extends BaseActivty {
    WebView wv_yma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("约见订单注意事项");
    }

    @Override
    protected void initData() {
        localHtml("file:///android_asset/agreement_ym/rules_host.html");
    }

    @Override
    protected void setListener() {
        setBackListener(null);
    }

    @Override
    protected void initView() {
        wv_yma = (WebView) findViewById(R.id.wv_yma);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_yue_me_anchor);
    }

    /**
     * Any exception raised by loadUrl is only printed, so the screen stays open with an empty
     * WebView.
     */
    private void localHtml(String url) {
        try {
            wv_yma.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
