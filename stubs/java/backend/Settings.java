// Stand-in for the app's backend, written for local runs and tests.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Server-side settings (version, gift list, banners, recharge options, lease contents, pay ways, share
 * config, atmosphere...), read from ONE data file: stubs/backend/settings.json relative to the working
 * directory, or the path in System property yueme.backend.settings. Tests may change values in
 * process with set(key, value); the change is seen by the next request.
 */
public class Settings {

    public static final String DEFAULT_PATH = "stubs/backend/settings.json";

    private volatile JSONObject values;

    private Settings(JSONObject values) {
        this.values = values;
    }

    public static Settings load() throws IOException {
        String path = System.getProperty("yueme.backend.settings", DEFAULT_PATH);
        File f = new File(path);
        if (!f.isFile()) {
            throw new IOException("settings file not found: " + f.getAbsolutePath()
                    + " (run from the project folder or set -Dyueme.backend.settings=<path>)");
        }
        return new Settings(read(f));
    }

    private static JSONObject read(File f) throws IOException {
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return JSON.parseObject(text);
    }

    public synchronized void set(String key, Object value) {
        JSONObject copy = (JSONObject) values.clone();
        copy.put(key, value);
        values = copy;
    }

    public String getString(String key, String def) {
        String v = values.getString(key);
        return v == null ? def : v;
    }

    public int getInt(String key, int def) {
        Integer v = values.getInteger(key);
        return v == null ? def : v;
    }

    public boolean getBoolean(String key) {
        Boolean v = values.getBoolean(key);
        return v != null && v;
    }

    /** A copy, so callers may change what they return. */
    public JSONArray getArray(String key) {
        JSONArray a = values.getJSONArray(key);
        return a == null ? new JSONArray() : JSON.parseArray(a.toJSONString());
    }

    /** A copy, so callers may change what they return. */
    public JSONObject getObject(String key) {
        JSONObject o = values.getJSONObject(key);
        return o == null ? new JSONObject() : JSON.parseObject(o.toJSONString());
    }
}
