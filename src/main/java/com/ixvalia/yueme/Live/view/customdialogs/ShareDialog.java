/*
 * A bottom-anchored share sheet that sends a web page to WeChat chat, WeChat Moments or QQ through
 * ShareSDK. A platform tap turns off the three platform buttons, fetches the share configuration
 * once, fills in the user's placeholders, caches it in config, and then dispatches to the matching
 * share method. Each share listener turns the buttons back on. On success it also dismisses the
 * sheet and, when the config has a callback URL, reports the channel to the server. The server's
 * reply may open a follow-up web dialog on LiveActivity.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Live.model.ShareConfig;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.ixvalia.yueme.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = ShareDialog.class.getSimpleName();
    private View view;
    private TextView tv_wechat;
    private TextView tv_friends;
    private TextView tv_qq;
    private TextView tv_cancel;
    /**
     * Fetched on the first platform tap and reused by every later share from this dialog instance.
     * Because placeholders are replaced right after the fetch, replaceInfo runs only once per
     * cached config.
     */
    private ShareConfig config;

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void setListener() {
        tv_wechat.setOnClickListener(this);
        tv_friends.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The sheet starts with the platform buttons clickable. They are turned off only while a
        // share attempt is in progress.
        syncBottonStatus(true);
    }

    @Override
    protected void initView() {
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        tv_friends = (TextView) findViewById(R.id.tv_friends);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    @Override
    protected void init() {
        // Inflated with no parent, so the size and position come from the window attributes set
        // below.
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Full screen width, a height from dip2px(150), pinned to the bottom of the screen.
        params.width = dm.widthPixels;
        params.height = (int) dip2px(150);
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses. syncBottonStatus never touches it, so it stays usable while a
        // share is pending.
        if (v == tv_cancel) {
            dismiss();
        } else if (v == tv_wechat) {
            getShareConfig(Wechat.NAME);
        } else if (v == tv_friends) {
            getShareConfig(WechatMoments.NAME);
        } else if (v == tv_qq) {
            getShareConfig(QQ.NAME);
        }
    }

    private void getShareConfig(final String platform) {
        // The buttons are disabled first so repeated taps cannot start a second fetch or share.
        // The fetch-failure, missing-client, complete, error and cancel paths all turn them back
        // on.
        syncBottonStatus(false);
        if (config == null) {
            HttpAsyncTask task = new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    // Only a JSONObject result is accepted. Any other type goes to onFail with a
                    // fixed message, which also turns the buttons back on.
                    if (result instanceof JSONObject) {
                        // fastjson parses the text form into ShareConfig. Placeholders are filled
                        // before the first share, so the cached config already holds this user's
                        // values.
                        config = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), ShareConfig.class);
                        replaceInfo();
                        startShare(platform);
                    } else {
                        onFail("请求失败");
                    }
                }

                @Override
                public void onFail(String error) {
                    T.s(error);
                    syncBottonStatus(true);
                }
            };
            task.setRetryCount(3);
            task.start(HttpConstants.NORMALGET, HttpConstants.GET_SHARE_CONFIG, null);
        } else {
            // The config is already cached, so the share starts straight away without another
            // request.
            startShare(platform);
        }
    }

    /**
     * Maps the platform name chosen in onClick to its share method. The two WeChat targets share
     * one method, and QQ has its own.
     */
    private void startShare(String platform) {
        if (Wechat.NAME.equals(platform)) {
            weixinShare(Wechat.NAME);
        } else if (WechatMoments.NAME.equals(platform)) {
            weixinShare(WechatMoments.NAME);
        } else if (QQ.NAME.equals(platform)) {
            QQShare();
        }
    }

    /**
     * Substitutes the current user's values into placeholder tokens of the cached config. For
     * example, title "${nickname} is live" with nickname Ann becomes "Ann is live", and callback
     * "cb?u=${user_id}" with user id 42 becomes "cb?u=42". The callback is optional and is checked
     * for empty first.
     */
    private void replaceInfo() {
        /*  title */
        if (config.getTitle().contains("${nickname}")) {
            config.setTitle(config.getTitle().replace("${nickname}", MySelfInfo.getInstance().getNickname()));
        }
        if (config.getTitle().contains("${user_id}")) {
            config.setTitle(config.getTitle().replace("${user_id}", MySelfInfo.getInstance().getUser_id() +""));
        }
        /*  pic_url */
        if (config.getPic_url().contains("${head_url}")) {
            // An empty head URL replaces the token with "". That leaves pic_url empty, so the
            // share methods fall back to the local default image.
            config.setPic_url(config.getPic_url().replace("${head_url}", TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url()) ? "" : MySelfInfo.getInstance().getHead_url()));
        }
        /*  callback */
        if (!TextUtils.isEmpty(config.getCallback()) && config.getCallback().contains("${user_id}")) {
            config.setCallback(config.getCallback().replace("${user_id}", MySelfInfo.getInstance().getUser_id() + ""));
        }
    }

    /**
     * 微信 分享
     */
    private void weixinShare(String platform) {
        // Called for WeChat chat and Moments, with platform set to Wechat.NAME or
        // WechatMoments.NAME. ShareSDK is initialized on each call before the platform lookup.
        ShareSDK.initSDK(mContext);
        Platform pf = ShareSDK.getPlatform(platform);
        // The installed-client check runs only when the platform is Wechat. A Moments share goes
        // straight on to the listener and the share call.
        if (Wechat.NAME.equals(pf.getName())) {
            if (!pf.isClientValid()) {
                T.s("您还没有安装微信");
                syncBottonStatus(true);
                return;
            }
        }
        //分享结果监听
        pf.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                syncBottonStatus(true);
                dismiss();
                T.s("分享成功");
                if (!TextUtils.isEmpty(config.getCallback())) {
                    // The channel sent to the server is "WeChat" for chat and "FriendCircle" for
                    // any other platform reaching this listener, which here is Moments.
                    notifyServiceShareResult(Wechat.NAME.equals(platform.getName()) ? "WeChat" : "FriendCircle");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                syncBottonStatus(true);
                // The dialog stays open after an error or cancel, so the user can pick another
                // platform.
                T.s(throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                syncBottonStatus(true);
            }
        });
        //sharesdk
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(config.getTitle());
        sp.setText(config.getContent());
        sp.setUrl(config.getUrl());
        // An empty pic_url, including one emptied by replaceInfo, uses the local file
        // Constants.DEFAULT_HEADICON instead of a remote image.
        if (TextUtils.isEmpty(config.getPic_url())) {
            sp.setImagePath(Constants.DEFAULT_HEADICON);
        } else {
            sp.setImageUrl(config.getPic_url());
        }
        pf.share(sp);
    }

    /**
     * qq 分享
     */
    private void QQShare() {
        // Follows the same flow as weixinShare, but for QQ. Here the installed-client check always
        // applies, and "QQ" is the channel reported on success.
        ShareSDK.initSDK(mContext);
        //qq
        Platform pf = ShareSDK.getPlatform(QQ.NAME);
        if (QQ.NAME.equals(pf.getName())) {
            if (!pf.isClientValid()) {
                T.s("您还没有安装qq");
                syncBottonStatus(true);
                return;
            }
        }
        pf.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                syncBottonStatus(true);
                dismiss();
                T.s("分享成功");
                if (!TextUtils.isEmpty(config.getCallback())) {
                    notifyServiceShareResult("QQ");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                syncBottonStatus(true);
                T.s(throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                syncBottonStatus(true);
            }
        });
        //sharesdk分享参数定制
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(config.getTitle());
        sp.setText(config.getContent());
        // QQ takes the link through setTitleUrl rather than setUrl.
        sp.setTitleUrl(config.getUrl());
        if (TextUtils.isEmpty(config.getPic_url())) {
            sp.setImagePath(Constants.DEFAULT_HEADICON);
        } else {
            sp.setImageUrl(config.getPic_url());
        }
        pf.share(sp);
    }

    /**
     * 同步分享按钮状态
     *
     * @param enabled
     */
    private void syncBottonStatus(boolean enabled) {
        // Toggles only the three platform buttons. Enabling and disabling always change all three
        // together.
        if (enabled) {
            tv_wechat.setClickable(true);
            tv_friends.setClickable(true);
            tv_qq.setClickable(true);
        } else {
            tv_wechat.setClickable(false);
            tv_friends.setClickable(false);
            tv_qq.setClickable(false);
        }
    }

    /**
     * 通知服务器分享成功
     *
     * @param platform
     */
    private void notifyServiceShareResult(String platform) {
        // Reports a completed share with a GET to the callback URL plus the channel. For example,
        // "cb?uid=42" with "QQ" becomes "cb?uid=42&channel=QQ". The appended "&channel=" expects
        // the callback to already have a query part.
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    try {
                        // A non-empty url in the reply opens the follow-up web dialog through
                        // LiveActivity, so mContext must be a LiveActivity here. A missing url key
                        // throws JSONException, which is only printed.
                        String url = object.getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            ((LiveActivity) mContext).showSharingActivitiesDialog(url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String error) {

            }
        };
        task.setRetryCount(3);
        task.start(HttpConstants.NORMALGET, config.getCallback() + "&channel=" + platform, null);
    }
}
