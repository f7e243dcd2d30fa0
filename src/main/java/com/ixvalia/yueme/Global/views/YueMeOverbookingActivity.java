/*
 * Shows a fixed title and loads a bundled HTML page from the app's assets into a WebView. initView
 * must bind wv_ymob before initData calls localHtml.
 */
package com.ixvalia.yueme.Global.views;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

public class YueMeOverbookingActivity extends BaseActivty {
    WebView wv_ymob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("约觅订单注意事项");
    }

    @Override
    protected void initData() {
        localHtml("file:///android_asset/agreement_ym/rules_order.html");
    }

    @Override
    protected void setListener() {
        setBackListener(null);
    }

    @Override
    protected void initView() {
        wv_ymob = (WebView) findViewById(R.id.wv_ymob);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_yue_me_overbooking);
    }

    private void localHtml(String url) {
        /** 参数：传入的Uri */
        try {
            // Any exception from loading is only printed, so the WebView stays blank and the
            // screen itself keeps running.
            wv_ymob.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
