// Stand-in for the Tencent IM SDK (a small working replacement), written for local runs and tests of this app.
// Its server is the app's backend stand-in (stubs/java/backend, "/im/..."), found at System property yueme.host.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The stand-in's wire: JSON POSTs to &lt;yueme.host&gt;im/&lt;op&gt;, a worker pool, and the main thread. */
final class TIMStandInClient {

    /** Network failure (no answer from the server). */
    static final int ERR_NETWORK = 6012;
    /** Not logged in. */
    static final int ERR_NOT_LOGGED_IN = 6014;

    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "TIM-stand-in");
        t.setDaemon(true);
        return t;
    });

    private TIMStandInClient() {
    }

    static final class ImError extends Exception {
        final int code;

        ImError(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    /** Something that talks to the server and may fail with an IM error code. */
    interface Work<T> {
        T run() throws ImError;
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void background(Runnable r) {
        IO.execute(r);
    }

    /** Runs work on a worker thread and reports to cb on the main thread. */
    static <T> void async(final Work<T> work, final TIMValueCallBack<T> cb) {
        background(() -> {
            try {
                final T value = work.run();
                if (cb != null) {
                    onMain(() -> cb.onSuccess(value));
                }
            } catch (final ImError e) {
                if (cb != null) {
                    onMain(() -> cb.onError(e.code, e.getMessage()));
                }
            }
        });
    }

    static <T> void async(final Work<T> work, final TIMCallBack cb) {
        async(work, new TIMValueCallBack<T>() {
            @Override
            public void onError(int code, String desc) {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }

            @Override
            public void onSuccess(T o) {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }

    static String host() {
        String h = System.getProperty("yueme.host", "http://127.0.0.1:8089/");
        return h.endsWith("/") ? h : h + "/";
    }

    /** POST op with the logged-in user's identifier + usersig added; returns the answer's data. */
    static Object call(String op, JSONObject body) throws ImError {
        TIMManager m = TIMManager.getInstance();
        String id = m.identifier();
        String sig = m.userSig();
        if (id == null) {
            throw new ImError(ERR_NOT_LOGGED_IN, "not logged in");
        }
        return call(id, sig, op, body, 15000);
    }

    static Object call(String identifier, String sig, String op, JSONObject body, int readTimeoutMs) throws ImError {
        JSONObject b = body == null ? new JSONObject() : body;
        b.put("identifier", identifier);
        b.put("usersig", sig);
        String text;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(host() + "im/" + op).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(readTimeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(b.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                text = new String(bos.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            throw new ImError(ERR_NETWORK, "network error: " + e.getMessage());
        }
        JSONObject reply;
        try {
            reply = JSON.parseObject(text);
        } catch (RuntimeException e) {
            throw new ImError(ERR_NETWORK, "bad answer from the IM server");
        }
        int status = reply.getIntValue("status");
        if (status != 0) {
            throw new ImError(status, reply.getString("error"));
        }
        return reply.get("data");
    }

    static String encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(String text) {
        if (text == null || text.isEmpty()) {
            return new byte[0];
        }
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
