/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK). This is NOT the vendor SDK: it hands out
 * the stand-in platforms (QQ, Wechat, WechatMoments), which neither sign in nor share (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static boolean initialized;
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    public static synchronized void initSDK(Context context) {
        if (context != null) {
            initialized = true;
        }
    }

    /**
     * The platform of that name (QQ.NAME, Wechat.NAME, WechatMoments.NAME), one instance per name;
     * null for another name or before initSDK.
     */
    public static synchronized Platform getPlatform(String name) {
        if (!initialized || name == null) {
            return null;
        }
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
