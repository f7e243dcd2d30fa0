/*
 * Shows the withdrawal rules by loading a page bundled in the app's assets into a WebView;
 * initView finds the WebView and initData loads the page.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

public class ExtractRuleActivity extends BaseActivty {

    WebView wv_era;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("提现规则");
    }

    @Override
    protected void initData() {
        localHtml("file:///android_asset/agreement_ym/rules_earning.html");
    }

    @Override
    protected void setListener() {
        setBackListener(null);
    }

    @Override
    protected void initView() {
        wv_era = (WebView) findViewById(R.id.wv_era);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_webview);
    }

    private void localHtml(String url){
        // Any exception from loadUrl is printed and not rethrown, so the screen still opens.
        try {
            wv_era.loadUrl(url);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
