/*
 * Sends the app's HTTP requests synchronously through a single lazily built OkHttpClient and
 * returns each response body as text. Each do* method builds a URL from an action name through
 * HttpHelper and turns it into an HttpUrl with parse. It then hands the request to execute, which
 * blocks the calling thread, reads the whole body and closes the response. init builds the client
 * and records in MySelfInfo whether a network is available, the flag LoginHelper checks before it
 * requests. doDownload is the one method that returns an open Response.
 */
package com.ixvalia.yueme.Global.presenters;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 网络请求
 * The app's one OkHttpClient; Fresco's image pipeline loads through it too.
 */
public class OkHttpHelper {
    private static final String TAG = OkHttpHelper.class.getSimpleName();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Applies separately to connect, read and write, so one slow request can take longer than 15
     * seconds in total.
     */
    private static final int TIME_OUT = 15; // 秒

    private static OkHttpHelper helper;

    private OkHttpClient client;

    private OkHttpHelper() {
    }

    public static OkHttpHelper getInstance() {
        if (helper == null) {
            helper = new OkHttpHelper();
        }
        return helper;
    }

    /**
     * 初始化OkHttpClient，并根据当前网络状态决定是否允许请求
     */
    public void init() {
        getClient();
        checkNetWorkConn();
    }

    /**
     * Built on first use with the three timeouts; init or any request may be that first call.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * 检查网络连接：有可用网络才允许发起请求
     */
    public void checkNetWorkConn() {
        Context context = YueMeApplication.getContext();
        if (context == null) {
            // Without an application context, the allow flag keeps its previous value.
            return;
        }
        // Any network type other than NETWORK_NONE allows requests. The flag is rewritten only
        // when this method runs and is not otherwise watched here.
        boolean isConnected = NetworkUtils.getNetWorkType(context) != NetworkUtils.NETWORK_NONE;
        JWLog.e(TAG, "network connected = " + isConnected);
        MySelfInfo.getInstance().setIsAllowRequest(isConnected);
    }

    public String doGet(String action) throws IOException {
        return execute(new Request.Builder()
                .url(parse(HttpHelper.getInstance().getUrl(action, null)))
                .get()
                .build());
    }

    public String doGetWithoutId(String action) throws IOException {
        return execute(new Request.Builder()
                .url(parse(HttpHelper.getInstance().getUrlWithoutId(action)))
                .get()
                .build());
    }

    /**
     * params go both to getUrl and into the JSON body; jsonBody turns null into an empty object
     * body.
     */
    public String doPost(String action, @Nullable JSONObject params) throws IOException {
        return execute(new Request.Builder()
                .url(parse(HttpHelper.getInstance().getUrl(action, params)))
                .post(jsonBody(params))
                .build());
    }

    public String doPostWithoutId(String action, @Nullable JSONObject params) throws IOException {
        return execute(new Request.Builder()
                .url(parse(HttpHelper.getInstance().getUrlWithoutId(action)))
                .post(jsonBody(params))
                .build());
    }

    /**
     * 上传文件，文件放在名为"file"的表单项中 (empty when there is no such file)
     */
    public String doUpload(String action, String filePath) throws IOException {
        File file = new File(filePath);
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Only a regular file is attached; a directory or a missing path takes the else branch.
        // The type is guessed from the name, so photo.jpg gives image/jpeg, and unknown names fall
        // back to octet-stream.
        if (file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            form.addFormDataPart("file", file.getName(), RequestBody.create(
                    MediaType.parse(type == null ? "application/octet-stream" : type), file));
        } else {
            form.addFormDataPart("file", "");  // no picture taken: the form goes without one
        }
        RequestBody body = form.build();
        return execute(new Request.Builder()
                .url(parse(HttpHelper.getInstance().getUrl(action, null)))
                .post(body)
                .build());
    }

    /**
     * 下载文件：返回响应，调用者读取并关闭响应体
     */
    public Response doDownload(String url) throws IOException {
        Response response = getClient().newCall(new Request.Builder().url(parse(url)).get().build()).execute();
        // On failure the response is closed here before throwing; on success the caller owns it
        // and must close it.
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("download failed, code = " + response.code());
        }
        return response;
    }

    private RequestBody jsonBody(@Nullable JSONObject params) {
        return RequestBody.create(JSON, params == null ? "{}" : params.toString());
    }

    private HttpUrl parse(String url) throws IOException {
        // A null or malformed URL becomes an IOException, so callers handle bad URLs and network
        // errors in one catch.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("invalid url: " + url);
        }
        return httpUrl;
    }

    private String execute(Request request) throws IOException {
        JWLog.e(TAG, request.method() + " " + request.url());
        Response response = getClient().newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // The text is returned even for non-2xx codes, which are only logged, so callers see
            // error bodies as ordinary replies. A missing body gives an empty string.
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                JWLog.e(TAG, "http code = " + response.code());
            }
            return text;
        } finally {
            // Closing in finally releases the connection even when reading the body throws.
            response.close();
        }
    }
}
