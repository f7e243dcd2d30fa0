/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.PlatformDb). This is NOT the vendor SDK: the account
 * store of one platform, kept in memory. The stand-in signs nobody in, so it stays empty unless a
 * value is put into it.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, String> values = new HashMap<String, String>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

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
     * A token is held and has not expired ("expiresTime": milliseconds since epoch; none = no expiry).
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(getToken())) {
            return false;
        }
        String expires = get("expiresTime");
        if (TextUtils.isEmpty(expires)) {
            return true;
        }
        try {
            return Long.parseLong(expires) > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public synchronized void removeAccount() {
        values.clear();
    }
}
