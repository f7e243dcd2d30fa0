/*
 * A full-screen dialog that shows a web page in a WebView with JavaScript on. The page can close
 * the dialog by calling to_close_page on the object registered under the JavaScript name "finish".
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.R;

public class SharingActivitiesDialog extends BaseDialog {
    private Context context;
    WebView wv_share;
    private String url;

    public SharingActivitiesDialog(Context context, String url) {
        super(context);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.sharing_activties_dialog, null);
        setContentView(view);
    }

    @Override
    protected void initView() {
        // This lookup must happen after init, because findViewById searches the content view that
        // init sets.
        wv_share = (WebView) findViewById(R.id.wv_share);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Multiplying by 1d keeps the full display width and height. A smaller factor would shrink
        // the dialog in proportion.
        lp.width = (int) (d.widthPixels * 1d);
        lp.height = (int) (d.heightPixels * 1d);
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setData() {
        initWeb();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void initWeb() {
        wv_share.getSettings().setDefaultTextEncodingName("utf-8");
        wv_share.getSettings().setUseWideViewPort(true);
        wv_share.getSettings().setLoadWithOverviewMode(true);
        wv_share.getSettings().setJavaScriptEnabled(true);
        // The page is the url passed to the constructor. The bridge object is this dialog itself,
        // so page scripts reach its annotated methods.
        wv_share.loadUrl(url);
        wv_share.addJavascriptInterface(this, "finish");
    }

    @JavascriptInterface
    public void to_close_page(){
        dismiss();
    }
}
