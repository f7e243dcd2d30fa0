/*
 * Shows the end-of-broadcast screen: the elapsed time from the "duration" extra (in hours)
 * formatted as HH:MM:SS, the user's head image, three share buttons and a button back to the home
 * screen. A share tap disables the share buttons, fetches the share settings from the server on
 * the first tap and caches them in config, fills their placeholders from the current user, then
 * hands them to the ShareSDK platform. The fetch failure, missing-client and share listener paths
 * re-enable the buttons. After a successful share, if a callback URL is set, the server is told
 * the channel and may return a URL to show in a dialog.
 */
package com.ixvalia.yueme.Live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.HomeActivity;
import com.ixvalia.yueme.Live.model.ShareConfig;
import com.ixvalia.yueme.Live.view.customdialogs.SharingActivitiesDialog;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EndLiveActivity extends BaseActivty implements View.OnClickListener {

    private static final String TAG = EndLiveActivity.class.getSimpleName();
    TextView time_live;
    TextView end_btn;

    ImageView zbzp_iv;

    ImageView iv_weixi;
    ImageView iv_qq;
    ImageView iv_pengyouquan;

    /**
     * Share settings fetched on the first share tap and reused by later taps; null until that
     * request succeeds, so startShare and the listeners run only after it is set.
     */
    private ShareConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0 hours, shown as "00:00:00".
        time_live.setText(updateWallTime(getIntent().getDoubleExtra("duration", 0)));
        // An empty head URL falls back to the bundled default icon instead of loading nothing.
        if (!TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url())) {
            Picasso.with(EndLiveActivity.this).load(MySelfInfo.getInstance().getHead_url()).into(zbzp_iv);
        } else {
            Picasso.with(EndLiveActivity.this).load(R.mipmap.large_default_icon).into(zbzp_iv);
        }
    }

    /**
     * Splits fractional hours into whole hours, minutes and seconds, flooring each part and
     * padding to two digits; e.g. 1.7578125 h gives h=1, m=45.46875, mi=45,
     * s=floor(0.46875*60)=28, so "01:45:28". Hours of 100 or more print with three digits.
     */
    private String updateWallTime(double hours) {
        int h = (int) Math.floor(hours);
        double m = ((hours - h) * 60);
        int mi = (int) Math.floor(m);
        int s = (int) Math.floor((m - mi) * 60);

        String hString = (h < 10 ? "0" + h : ("" + h));
        String mString = (mi < 10 ? "0" + mi : ("" + mi));
        String sString = (s < 10 ? "0" + s : ("" + s));

        return hString + ":" + mString + ":" + sString;
    }

    @Override
    protected void setListener() {
        // The end button is wired here but never disabled by syncBottonStatus, so the user can
        // leave while a share is running.
        end_btn.setOnClickListener(this);
        iv_weixi.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_pengyouquan.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Views must be bound here before setListener and initData use these fields.
        time_live = (TextView) findViewById(R.id.time_live);
        end_btn = (TextView) findViewById(R.id.end_btn);

        zbzp_iv = (ImageView) findViewById(R.id.zbzp_iv);

        iv_weixi = (ImageView) findViewById(R.id.iv_weixi);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_pengyouquan = (ImageView) findViewById(R.id.iv_pengyouquan);

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_end_live);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each social button passes its ShareSDK platform name; startShare later matches on
            // the same names.
            case R.id.iv_weixi:
                getShareConfig(Wechat.NAME);
                break;
            case R.id.iv_qq:
                getShareConfig(QQ.NAME);
                break;
            case R.id.iv_pengyouquan:
                getShareConfig(WechatMoments.NAME);
                break;
            case R.id.end_btn:
                jumpToHomeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for a share: uses the cached config, or on the first tap fetches it, fills
     * placeholders and then shares to the given platform.
     */
    private void getShareConfig(final String platform) {
        // Buttons are disabled first so repeated taps cannot start a second fetch or share while
        // one is in progress.
        syncBottonStatus(false);
        if (config == null) {
            HttpAsyncTask task = new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    // A result that is not a JSONObject is treated as a failure, which shows a
                    // toast and re-enables the buttons.
                    if (result instanceof JSONObject) {
                        // The JSON text is mapped onto ShareConfig with fastjson.
                        config = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), ShareConfig.class);
                        JWLog.e(TAG, config.toString());
                        // Placeholders are filled before sharing; because config is then cached,
                        // they are filled once, with the user values current at that moment.
                        replaceInfo();
                        JWLog.e(TAG, config.toString());
                        startShare(platform);
                    } else {
                        onFail("请求失败");
                    }
                }

                @Override
                public void onFail(String error) {
                    showToast(error);
                    syncBottonStatus(true);
                }
            };
            // The settings request is retried up to 3 times before onFail runs.
            task.setRetryCount(3);
            task.start(HttpConstants.NORMALGET, HttpConstants.GET_SHARE_CONFIG, null);
        } else {
            startShare(platform);
        }
    }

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
     * Replaces ${nickname} and ${user_id} in the title, ${head_url} in the picture URL and
     * ${user_id} in the callback; e.g. title "${nickname} is live" with nickname "Ann" becomes
     * "Ann is live". Title and pic_url are read without a null check, so the config must carry
     * both; callback is optional.
     */
    private void replaceInfo() {
        if (config.getTitle().contains("${nickname}")) {
            config.setTitle(config.getTitle().replace("${nickname}", MySelfInfo.getInstance().getNickname()));
        }
        if (config.getTitle().contains("${user_id}")) {
            config.setTitle(config.getTitle().replace("${user_id}", "" + MySelfInfo.getInstance().getUser_id()));
        }
        if (config.getPic_url().contains("${head_url}")) {
            // With no head URL the placeholder becomes "", so a pic_url of just "${head_url}"
            // turns empty and the share falls back to Constants.DEFAULT_HEADICON.
            config.setPic_url(config.getPic_url().replace("${head_url}", TextUtils.isEmpty(MySelfInfo.getInstance().getHead_url()) ? "" : MySelfInfo.getInstance().getHead_url()));
        }
        if (!TextUtils.isEmpty(config.getCallback()) && config.getCallback().contains("${user_id}")) {
            config.setCallback(config.getCallback().replace("${user_id}", "" + MySelfInfo.getInstance().getUser_id()));
        }
    }

    private void jumpToHomeActivity() {
        Intent intent = new Intent(EndLiveActivity.this, HomeActivity.class);
        // The flag tells the home screen it was reached from a live session; finish removes this
        // screen from the back stack.
        intent.putExtra("fromLive", true);
        startActivity(intent);
        finish();
    }

    /**
     * Serves both Wechat and WechatMoments, which share the same params and listener; only the
     * channel label sent to the server differs.
     */
    private void weixinShare(String paltform) {
        // The SDK is initialised before the platform is looked up.
        ShareSDK.initSDK(this);
        Platform pf = ShareSDK.getPlatform(paltform);
        // The installed-client check runs only when the platform is Wechat; WechatMoments goes
        // straight to sharing.
        if (Wechat.NAME.equals(pf.getName()) && !pf.isClientValid()) {
            showToast("您还没有安装微信");
            syncBottonStatus(true);
        } else {
            pf.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    syncBottonStatus(true);
                    showToast("分享成功");
                    if (!TextUtils.isEmpty(config.getCallback())) {
                        // The channel label is "WeChat" for Wechat and "FriendCircle" otherwise,
                        // which here means WechatMoments.
                        notifyServiceShareResult(Wechat.NAME.equals(platform.getName()) ? "WeChat" : "FriendCircle");
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    syncBottonStatus(true);
                    showToast(throwable.getMessage());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    syncBottonStatus(true);
                }
            });
            Wechat.ShareParams sp = new Wechat.ShareParams();
            // Shared as a web page, so setUrl supplies the link the card opens.
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(config.getTitle());
            sp.setText(config.getContent());
            sp.setUrl(config.getUrl());
            // An empty picture URL uses a local default image path instead of a remote image.
            if (TextUtils.isEmpty(config.getPic_url())) {
                sp.setImagePath(Constants.DEFAULT_HEADICON);
            } else {
                sp.setImageUrl(config.getPic_url());
            }
            pf.share(sp);
        }
    }

    /**
     * Same flow as weixinShare for QQ, which carries the link through setTitleUrl and reports the
     * channel "QQ".
     */
    private void QQShare() {
        ShareSDK.initSDK(this);
        Platform pf = ShareSDK.getPlatform(QQ.NAME);
        if (QQ.NAME.equals(pf.getName()) && !pf.isClientValid()) {
            showToast("您还没有安装qq");
            syncBottonStatus(true);
        } else {
            pf.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    syncBottonStatus(true);
                    showToast("分享成功");
                    if (!TextUtils.isEmpty(config.getCallback())) {
                        notifyServiceShareResult("QQ");
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    syncBottonStatus(true);
                    showToast(throwable.getMessage());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    syncBottonStatus(true);
                }
            });
            QQ.ShareParams sp = new QQ.ShareParams();
            sp.setTitle(config.getTitle());
            sp.setText(config.getContent());
            sp.setTitleUrl(config.getUrl());
            if (TextUtils.isEmpty(config.getPic_url())) {
                sp.setImagePath(Constants.DEFAULT_HEADICON);
            } else {
                sp.setImageUrl(config.getPic_url());
            }
            pf.share(sp);
        }
    }

    /**
     * Toggles only the three share buttons; passing false blocks new shares until a listener or
     * failure path passes true.
     */
    private void syncBottonStatus(boolean enabled) {
        if (enabled) {
            iv_weixi.setClickable(true);
            iv_pengyouquan.setClickable(true);
            iv_qq.setClickable(true);
        } else {
            iv_weixi.setClickable(false);
            iv_pengyouquan.setClickable(false);
            iv_qq.setClickable(false);
        }
    }

    /**
     * Tells the server about a finished share by a GET to the callback URL with the channel
     * appended; e.g. callback "…?uid=7" and "QQ" become "…?uid=7&channel=QQ", so the callback must
     * already hold a query string.
     */
    private void notifyServiceShareResult(String platform) {
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JWLog.e(TAG, "onSuccess");
                if (result instanceof JSONObject) {
                    JSONObject object = (JSONObject) result;
                    try {
                        // getString throws if "url" is absent; that is caught below and no dialog
                        // is shown.
                        String url = object.getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            SharingActivitiesDialog dialog = new SharingActivitiesDialog(EndLiveActivity.this, url);
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                // A failed notice is only logged; the buttons were already re-enabled by the share
                // listener.
                JWLog.e(TAG, "onFail");
            }
        };
        task.setRetryCount(3);
        task.start(HttpConstants.NORMALGET, config.getCallback() + "&channel=" + platform, null);
    }

}
