package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The other party of a job (a host, a viewer, a friend): a plain client of the backend stand-in that logs in
 * with an SMS code and signs its calls as the app does. It never touches the app's state.
 */
public class Peer {

    public final String mobile;
    public String apiKey;
    public String apiSecurity;
    public String identifier;
    public String userSig;

    private Peer(String mobile) {
        this.mobile = mobile;
    }

    /** Logs in (creating the user on its first log-in) and fetches its IM identity. */
    public static Peer logIn(String mobile) {
        Peer p = new Peer(mobile);
        p.call("public", "sendcode", null, new JSONObject().fluentPut("mobile", mobile), false);
        String code = Backend.current().state().smsCodes.get(mobile);
        JSONObject enter = p.call("passport", "enter", null,
                new JSONObject().fluentPut("mobile", mobile).fluentPut("verify", code), false).getJSONObject("data");
        p.apiKey = enter.getString("api_key");
        p.apiSecurity = enter.getString("api_security");
        JSONObject sig = p.get("play", "getsign", null).getJSONObject("data");
        p.identifier = sig.getString("identifier");
        p.userSig = sig.getString("user_sig");
        return p;
    }

    /** The pay provider's confirmation of a payment, made by test code only: marks it paid in the stand-in's state. */
    public static void paid(String number) {
        State st = Backend.current().state();
        synchronized (st) {
            PayApi.markPaid(st, st.payments.get(number));
        }
    }

    public int id() {
        return Integer.parseInt(identifier);
    }

    /** A signed GET; query holds extra "k=v&..." pairs or null. Answers the whole envelope. */
    public JSONObject get(String area, String action, String query) {
        return call(area, action, query, null, true);
    }

    /** A signed POST with a JSON body. Answers the whole envelope. */
    public JSONObject post(String area, String action, JSONObject body) {
        return call(area, action, null, body == null ? new JSONObject() : body, true);
    }

    /** An IM server call as this user (see ImApi for the ops). */
    public JSONObject im(String op, JSONObject body) {
        JSONObject b = body == null ? new JSONObject() : body;
        b.put("identifier", identifier);
        b.put("usersig", userSig);
        return send("im/" + op, "POST", b.toJSONString());
    }

    private JSONObject call(String area, String action, String query, JSONObject body, boolean signed) {
        StringBuilder url = new StringBuilder("yueme/" + area + "?action=" + action);
        List<String> items = new ArrayList<>();
        items.add("action:" + action);
        if (query != null) {
            url.append('&').append(query);
            for (String piece : query.split("&")) {
                items.add(piece.replaceFirst("=", ":"));
            }
        }
        String[][] extra = signed
                ? new String[][]{{"api_key", apiKey}, {"api_security", apiSecurity}, {"platform", "android"},
                {"timestamp", "" + System.currentTimeMillis() / 1000}, {"nonce", UUID.randomUUID().toString().substring(0, 15)},
                {"version", "1.0.0"}}
                : new String[][]{{"platform", "android"}, {"version", "1.0.0"}};
        for (String[] kv : extra) {
            url.append('&').append(kv[0]).append('=').append(kv[1]);
            items.add(kv[0] + ":" + kv[1]);
        }
        if (signed) {
            List<String> bodyItems = new ArrayList<>();
            if (body != null) {
                for (Map.Entry<String, Object> e : body.entrySet()) {
                    bodyItems.add(e.getKey() + ":" + e.getValue());
                }
            }
            url.append("&sign=").append(Call.makeSign(items, bodyItems));
        }
        return send(url.toString(), body == null ? "GET" : "POST", body == null ? null : body.toJSONString());
    }

    private static JSONObject send(String path, String method, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("yueme.host") + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                return JSON.parseObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }
}
