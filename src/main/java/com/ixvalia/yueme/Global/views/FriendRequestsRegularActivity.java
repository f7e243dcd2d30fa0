/*
 * Shows the rules for friend requests: it titles the screen and loads an HTML page bundled in the
 * app's assets into a WebView.
 */
package com.ixvalia.yueme.Global.views;

import android.os.Bundle;
import android.webkit.WebView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

public class FriendRequestsRegularActivity extends BaseActivty {
    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_friend_requests_regular);
    }

    WebView wv_frr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settext("好友申请规则");
    }

    @Override
    protected void initData() {
        // Runs after initView has found wv_frr, which localHtml needs.
        localHtml("file:///android_asset/agreement_ym/rules_friend_apply.html");
    }

    @Override
    protected void setListener() {
        setBackListener(null);
    }

    @Override
    protected void initView() {
        wv_frr = (WebView) findViewById(R.id.wv_frr);
    }

    private void localHtml(String url) {
        // Any exception from loading the page is printed and ignored, so the screen stays open
        // with an empty view.
        try {
            wv_frr.loadUrl(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
