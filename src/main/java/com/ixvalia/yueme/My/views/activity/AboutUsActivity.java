/*
 * Shows the bundled about-us HTML page in a WebView under the title "关于我们", using the shared
 * activity_webview layout; initView looks up the view and initData loads the page into it.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

/**
 * @Description: 关于我们
 */
public class AboutUsActivity extends BaseActivty {

    WebView wv_era;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("关于我们");
    }

    @Override
    protected void initData() {
        localHtml("file:///android_asset/agreement_ym/about_us.html");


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

    /**
     * 加载本地网页
     * @param url
     *      本地网页路径：file:///android_asset/*.html
     */
    private void localHtml(String url){
        // Any exception from loadUrl is only printed, including the one thrown when wv_era is
        // still null because initView has not run, so the screen stays blank instead of crashing.
        try{
            wv_era.loadUrl(url);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
