// Stand-in for the app's backend (the YueMe HTTP server, which also plays the IM server),
// written for local runs and tests. It is not the real server; all state lives in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: "/yueme/&lt;area&gt;?action=..." (the app's URLs), "/im/&lt;op&gt;" (the IM protocol of the
 * com.tencent.TIM* stand-in), "/jpush/poll" (notices for the JPush stand-in, see PushApi) and "/files/&lt;name&gt;"
 * (uploaded pictures).
 * <p>
 * Command line: {@code java -cp <classes> backend.Backend [port]} (default 8089).
 * In a test: {@code Backend b = Backend.start(0); b.getPort(); b.settings().set("version", "1.0.1"); b.stop();}
 */
public class Backend {

    private static volatile Backend current;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Settings settings;
    private final State state;
    private final Map<String, Area> areas = new HashMap<>();
    private final ImApi im;

    private Backend(int port, Settings settings) throws IOException {
        this.settings = settings;
        this.state = new State(settings);
        register("public", new PublicApi());
        register("passport", new PassportApi());
        register("user", new UserApi());
        register("play", new PlayApi());
        register("push", new PushApi());
        register("fund", new FundApi());
        register("friend", new FriendApi());
        register("order", new OrderApi());
        register("pay", new PayApi());
        register("info", new InfoApi());
        register("ranking", new RankingApi());
        register("banner", new BannerApi());
        register("activity", new ActivityApi());
        register("share", new ShareApi());
        im = new ImApi();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "yueme-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/yueme/", this::handleApp);
        server.createContext("/im/", this::handleIm);
        server.createContext("/jpush/", this::handleJPush);
        server.createContext("/files/", this::handleFile);
        server.start();
    }

    /** Adds (or replaces) the handler of one area, e.g. "play" for /yueme/play. */
    public void register(String area, Area handler) {
        areas.put(area, handler);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the settings file read now. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port, Settings.load());
        current = b;
        return b;
    }

    /** The instance started last in this JVM (null before any start). */
    public static Backend current() {
        return current;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server-side settings, changeable while running (e.g. settings().set("version", "1.0.1")). */
    public Settings settings() {
        return settings;
    }

    /** The in-memory data (users, rooms, messages...). */
    public State state() {
        return state;
    }

    public void stop() {
        state.shutdown();
        server.stop(0);
        pool.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Backend b = start(port);
        System.out.println("YueMe backend stand-in on http://127.0.0.1:" + b.getPort() + "/");
    }

    // ------------------------------------------------------------------ dispatch

    private void handleApp(HttpExchange ex) throws IOException {
        Object reply;
        try {
            String path = ex.getRequestURI().getPath();
            String area = path.substring("/yueme/".length());
            if (area.endsWith("/")) {
                area = area.substring(0, area.length() - 1);
            }
            Call c = new Call(ex, state, settings);
            log(ex.getRequestMethod() + " " + path + "?action=" + c.action());
            if (settings.getBoolean("maintenance")) {
                throw new ApiException(3, settings.getString("maintenance_message", "系统维护中，请稍后再试"));
            }
            Area handler = areas.get(area);
            if (handler == null) {
                throw new ApiException(1, "接口不存在");
            }
            Object data;
            synchronized (state) {
                c.authenticate();
                data = handler.handle(c);
            }
            data = Call.expandHost(data, c.baseUrl());
            reply = envelope(0, data, null);
        } catch (ApiException e) {
            reply = envelope(e.getStatus(), null, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(1, null, "服务器内部错误");
        }
        send(ex, JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect));
    }

    private void handleIm(HttpExchange ex) throws IOException {
        Object reply;
        try {
            String op = ex.getRequestURI().getPath().substring("/im/".length());
            Call c = new Call(ex, state, settings);
            reply = envelope(0, im.handle(op, c), null);
        } catch (ApiException e) {
            reply = envelope(e.getStatus(), null, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(1, null, "服务器内部错误");
        }
        send(ex, JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect));
    }

    private void handleJPush(HttpExchange ex) throws IOException {
        Object reply;
        try {
            reply = envelope(0, PushApi.poll(new Call(ex, state, settings)), null);
        } catch (ApiException e) {
            reply = envelope(e.getStatus(), null, e.getMessage());
        }
        send(ex, JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect));
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        State.Upload up = state.upload(name);
        if (up == null && name.startsWith("static/")) {
            up = Placeholder.file(name);
        }
        if (up == null) {
            byte[] b = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
            return;
        }
        ex.getResponseHeaders().set("Content-Type", up.contentType);
        ex.sendResponseHeaders(200, up.data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(up.data);
        }
    }

    private static Map<String, Object> envelope(int status, Object data, String error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        if (status == 0) {
            m.put("data", data == null ? new com.alibaba.fastjson.JSONObject() : data);
        } else {
            m.put("error", error == null ? "请求失败" : error);
        }
        return m;
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static void log(String line) {
        if (!"false".equals(System.getProperty("yueme.backend.log"))) {
            System.out.println("[backend] " + line);
        }
    }
}
