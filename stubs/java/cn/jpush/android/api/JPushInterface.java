/*
 * Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface). This is NOT the vendor
 * SDK. It keeps the install's registration id (drawn once, kept in the SharedPreferences
 * "jpush_stub") and the stopped/resumed state; after init it polls the backend stand-in's push
 * queue (<yueme.host>jpush/poll, System property yueme.host) for this registration id and hands
 * each notice, unless push is stopped, to the app as the SDK's custom-message broadcast
 * (ACTION_MESSAGE_RECEIVED, package-targeted; EXTRA_MESSAGE = content, EXTRA_EXTRA = {"type":...}).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Keeps a registration id and a stopped flag in SharedPreferences and, when yueme.host is set at
 * init, runs one daemon thread that long-polls that host and posts each returned notice to the
 * main thread for broadcast; a later init interrupts the old thread and starts a new one. The real
 * SDK receives pushes over its own connection to the JPush servers and gets its registration id
 * from them rather than making one on the device.
 */
public class JPushInterface {
    private static final String TAG = "JPushStub";
    private static final String PREFS = "jpush_stub";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;
    private static Thread poller;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Registers this install (draws its registration id if it has none yet).
     */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        log("init, registration id " + id);
        if (context != null && System.getProperty("yueme.host") != null) {
            startPolling(context.getApplicationContext() != null ? context.getApplicationContext() : context, id);
        }
    }

    private static synchronized void startPolling(final Context app, final String id) {
        if (poller != null) {
            poller.interrupt();
        }
        poller = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    JSONObject body = new JSONObject();
                    body.put("registration_id", id);
                    body.put("wait", 20000);
                    JSONArray notices = poll(body).getJSONObject("data").getJSONArray("notices");
                    for (int i = 0; notices != null && i < notices.size() && !Thread.currentThread().isInterrupted(); i++) {
                        final JSONObject n = notices.getJSONObject(i);
                        new Handler(Looper.getMainLooper()).post(() -> deliver(app, n));
                    }
                } catch (Exception e) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "JPush-stand-in-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private static JSONObject poll(JSONObject body) throws Exception {
        String host = System.getProperty("yueme.host");
        HttpURLConnection conn = (HttpURLConnection) new URL((host.endsWith("/") ? host : host + "/") + "jpush/poll")
                .openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(35000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream os = conn.getOutputStream()) {
            os.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            return JSON.parseObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }

    /** A stopped push service hands nothing on (the notice is dropped, as the server does for it). */
    private static void deliver(Context app, JSONObject n) {
        if (isPushStopped(app)) {
            log("push stopped, notice dropped: " + n);
            return;
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(app.getPackageName());
        intent.addCategory(app.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, n.getString("content"));
        intent.putExtra(EXTRA_EXTRA, new JSONObject().fluentPut("type", n.getString("type")).toJSONString());
        app.sendBroadcast(intent);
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
