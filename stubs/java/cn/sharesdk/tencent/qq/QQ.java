/*
 * Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ). This is NOT the vendor SDK:
 * signing in and sharing end in onError (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    /**
     * What to share to QQ (title, text, title URL, image).
     */
    public static class ShareParams extends Platform.ShareParams {
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getClientName() {
        return "QQ";
    }
}
