/*
 * Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface). This is NOT the vendor
 * SDK: no push server is reached and no notice arrives. It keeps the install's registration id
 * (drawn once, kept in the SharedPreferences "jpush_stub") and the stopped/resumed state.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {
    private static final String TAG = "JPushStub";
    private static final String PREFS = "jpush_stub";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Registers this install (draws its registration id if it has none yet).
     */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        log("init, registration id " + id);
    }

    /**
     * The registration id of this install: drawn at first use and kept; "" without a Context.
     */
    public static synchronized String getRegistrationID(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            byte[] bytes = new byte[10];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            id = sb.substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        return id;
    }

    public static void stopPush(Context context) {
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
            log("push stopped");
        }
    }

    public static void resumePush(Context context) {
        if (context != null) {
            prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
            log("push resumed");
        }
    }

    public static boolean isPushStopped(Context context) {
        return context != null && prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /**
     * Session statistics hook of an activity coming to the front.
     */
    public static void onResume(Context context) {
        log("onResume " + (context == null ? "" : context.getClass().getSimpleName()));
    }

    /**
     * Session statistics hook of an activity leaving the front.
     */
    public static void onPause(Context context) {
        log("onPause " + (context == null ? "" : context.getClass().getSimpleName()));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
