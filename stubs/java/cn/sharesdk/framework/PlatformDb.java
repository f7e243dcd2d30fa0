/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb). This is NOT the vendor SDK: the account
 * store of one platform, kept in memory. The stand-in signs nobody in, so it stays empty.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<String, String>();

    public synchronized String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    /**
     * "m" or "f"; null when unknown.
     */
    public String getUserGender() {
        return get("gender");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getToken() {
        return get("token");
    }

    /**
     * A token is held.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getToken());
    }

    public synchronized void removeAccount() {
        values.clear();
    }
}
