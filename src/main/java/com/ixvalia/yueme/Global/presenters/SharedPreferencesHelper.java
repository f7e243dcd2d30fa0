/*
 * Wraps one private preferences file as a process-wide singleton. Its typed getters return fixed
 * defaults for missing keys: an empty string, Integer.MIN_VALUE, 0 or false. Every write uses
 * apply, so the in-memory value changes at once and the disk write happens in the background. It
 * also stores a YueMeInfo as fastjson text and removes the signed-in user's keys on logout.
 */
package com.ixvalia.yueme.Global.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.My.model.YueMeInfo;

/**
 * 本地存储
 * A missing int reads as Integer.MIN_VALUE, the "unset" mark YuemeSearchActivity tests for.
 */
public class SharedPreferencesHelper {
    private static final String TAG = SharedPreferencesHelper.class.getSimpleName();

    private static final String SP_NAME = "yueme";
    private static final String KEY_YUEME_INFO = "yueme_info";

    private static SharedPreferencesHelper helper;

    private SharedPreferences sp;

    private SharedPreferencesHelper(Context context) {
        // The application context is kept, so the singleton does not hold whichever activity first
        // asked for it; contexts passed to later getInstance calls are ignored.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        if (helper == null) {
            helper = new SharedPreferencesHelper(context);
        }
        return helper;
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return sp.getInt(key, Integer.MIN_VALUE);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * 读取缓存的约觅信息；没有缓存时返回一个空的对象，never null
     */
    public YueMeInfo getYueMeInfo() {
        String json = getString(KEY_YUEME_INFO);
        if (!TextUtils.isEmpty(json)) {
            // Corrupt JSON is logged and answered with a fresh object, and so is a parse that
            // yields null.
            try {
                YueMeInfo info = JSON.parseObject(json, YueMeInfo.class);
                if (info != null) {
                    return info;
                }
            } catch (RuntimeException e) {
                JWLog.e(TAG, "yueme info cache is broken: " + e.getMessage());
            }
        }
        return new YueMeInfo();
    }

    public void setYueMeInfo(YueMeInfo info) {
        // A null info removes the key, so the next read returns a new empty object.
        if (info == null) {
            remove(KEY_YUEME_INFO);
        } else {
            putString(KEY_YUEME_INFO, JSON.toJSONString(info));
        }
    }

    /**
     * 退出登录时清除当前用户的登录信息和缓存
     */
    public void clearUserCache() {
        // One editor removes all five keys in a single apply. The literal names must match the
        // keys the writers use, such as the user_sig key LoginHelper stores.
        sp.edit().remove("api_key")
                .remove("api_security")
                .remove("user_sig")
                .remove("identifier")
                .remove(KEY_YUEME_INFO)
                .apply();
    }
}
