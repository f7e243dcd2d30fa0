/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.Platform). This is NOT the vendor SDK: sign-in and
 * sharing services are not rebuilt. No client app can be handed over to (isClientValid() is
 * false), showUser ends in onError with no user, and share ends in onError ("client not
 * installed"); every answer reaches the PlatformActionListener on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;

    /**
     * What to share; the platform's own ShareParams extend this.
     */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        boolean isEmpty() {
            return params.isEmpty();
        }

        public Object get(String key) {
            return params.get(key);
        }
    }

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams lastShare;
    private boolean ssoDisabled;

    public abstract String getName();

    /**
     * Name of the client app the platform hands over to, as shown to the user.
     */
    protected abstract String getClientName();

    /**
     * Whether the platform's client app can be handed over to. The stand-in can hand over to
     * none, so it is always false.
     */
    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount() {
        db.removeAccount();
    }

    /**
     * true turns single sign-on through the client app off (web sign-in instead).
     */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * What the last share was handed (null before any), as the client app would have received it.
     */
    public ShareParams getLastShare() {
        return lastShare;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Asks for the signed-in user's profile. No sign-in service is reachable, so this ends in
     * onError(ACTION_USER_INFOR) on the main thread, with no user.
     */
    public void showUser(String account) {
        String how = ssoDisabled ? "网页" : "客户端";
        fail(ACTION_USER_INFOR, new Throwable("无法通过" + how + "登录" + getClientName() + "，登录服务不可用"));
    }

    /**
     * Shares params. No client app is installed to share through, so this ends in
     * onError(ACTION_SHARE) on the main thread.
     */
    public void share(ShareParams params) {
        lastShare = params;
        if (params == null || params.isEmpty()) {
            fail(ACTION_SHARE, new Throwable("分享内容为空"));
        } else {
            fail(ACTION_SHARE, new Throwable("未安装" + getClientName() + "客户端，无法分享"));
        }
    }

    private void fail(final int action, final Throwable throwable) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action, throwable);
            }
        });
    }
}
