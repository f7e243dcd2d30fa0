/*
 * Runs the app's startup screen. loadXml shows a fullscreen layout and starts a permission check
 * for phone state and storage. Once both are granted, either at once or in
 * onRequestPermissionsResult, init loads cached credentials, sets up the libraries, and checks for
 * a newer version. A newer version shows a forced or optional update dialog that can download the
 * package, check its package name and signature, and open the installer. Every other outcome
 * reaches startEnter, where SplashPresenter takes over and calls back navToHome, navToLogin or
 * isUserLogin. The MySelfInfo isAllowRequest flag is shared across this path: any failed version
 * check clears it, and then both checkVersion and navToHome skip the network.
 */
package com.ixvalia.yueme.Global.views;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.ixvalia.yueme.Chat.event.MessageEvent;
import com.ixvalia.yueme.Chat.event.RefreshEvent;
import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaiduLocationHelper;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.DownloadAsyncTask;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.LoginHelper;
import com.ixvalia.yueme.Global.presenters.OkHttpHelper;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.presenters.SplashPresenter;
import com.ixvalia.yueme.Global.presenters.TencentServiceHelper;
import com.ixvalia.yueme.Global.presenters.interfaceview.LoginView;
import com.ixvalia.yueme.Global.presenters.interfaceview.SplashView;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.CrashHandler;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.ImageFactory;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.PermissionUtil;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivty implements SplashView, LoginView,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Tag used for every log line in this class.
     */
    private static final String TAG = SplashActivity.class.getSimpleName();

    private SplashPresenter presenter;
    private LoginHelper loginHelper;//腾讯登录、连接
    private String version;  //新版本号
    private String download_url;      //下载地址
    private String appName;   //下载下来的新版本名称
    /**
     * Compared against Constants.is_not_force and Constants.is_force. It is also read after a
     * failed download to decide whether the forced dialog comes back.
     */
    private int is_force;    //是否强制更新   0否，1是强制
    /**
     * Only the forced-update dialog is kept in this field. It is built once and shown again after
     * each failed forced download.
     */
    private ConfirmDialog dialog;  //是否下载新版的弹窗


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void loadXml() {
        //启动页沉浸式全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag is set before the layout is inflated, so the splash never shows the
        // status bar.
        setContentView(R.layout.activity_splash);
        // Startup begins here, once the layout is set, rather than in onCreate.
        startInit();
    }

    /**
     * 开始初始化应用程序
     */
    private void startInit() {
        // When permission is missing, PermissionUtil is given request code 0, and the answer is
        // handled by the case 0 branch of onRequestPermissionsResult.
        if (checkPermissionIsAllowed()) {
            init();
        }
    }

    /**
     * 检查权限并请求
     *
     * @return 权限是否允许 true：允许    false：不允许
     */
    private boolean checkPermissionIsAllowed() {
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_PHONE_STATE);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return PermissionUtil.checkPermissionsIsGrantedWithoutShowRationale(this, list, 0);
    }

    /**
     * 初始化应用程序
     */
    private void init() {
        // Cached credentials go into MySelfInfo before the services start and before checkVersion
        // reads isAllowRequest.
        loadCache();
        //初始化其他第三方的库

        //初始化腾讯云相关服务
        TencentServiceHelper.initTencentService(YueMeApplication.getContext());

        //初始化极光推送
        JPushInterface.init(YueMeApplication.getContext());

        //初始化OkHttpClient
        OkHttpHelper.getInstance().init();

        //初始化Fresco
        initFresco();

        //初始化百度地图
        BaiduLocationHelper.init(YueMeApplication.getContext());

        //初始化UncaughtExceptionHandler
        CrashHandler crashHandler = CrashHandler.getInstance();
        // The crash handler is set up only after the other libraries, so earlier failures there
        // are not covered by it.
        crashHandler.init(YueMeApplication.getContext());

        //初始化RefreshEvent并进行事件的分发
        RefreshEvent.getInstance();

        // The version check runs last, after every library is set up.
        checkVersion();
    }

    /**
     * 初始化Fresco
     */
    private void initFresco() {
        // Fresco loads images through the shared OkHttp client, so OkHttpHelper.init must run
        // first, as it does in init.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(this, OkHttpHelper.getInstance().getClient())
                .build();
        Fresco.initialize(this, config);
    }


    /**
     * 版本检测
     */
    private void checkVersion() {
        // After an earlier failure cleared isAllowRequest, the check is skipped and the app enters
        // directly.
        if (MySelfInfo.getInstance().isAllowRequest()) {
            new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    // A result that is not a JSONObject is treated like a failed request.
                    if (result instanceof JSONObject) {
                        try {
                            JSONObject obj = (JSONObject) result;
                            //新的版本名称
                            version = obj.getString("version");
                            //是否强制更新
                            is_force = Integer.parseInt(obj.getString("is_force"));
                            //新的版本下载url
                            download_url = obj.getString("android_url");
                            //判断是否有新版本
                            boolean isNewVersion = compareVersion(version);
                            // An update is offered only for a newer version that also has a
                            // non-empty URL; otherwise the app enters.
                            if (isNewVersion && !TextUtils.isEmpty(download_url)) {
                                //下载好的新的版本名称
                                // The link's last part, cut after ".apk" when it has one.
                                appName = download_url.substring(download_url.lastIndexOf("/") + 1);
                                // Example: a URL ending in "/new.apk?v=2" gives "new.apk?v=2"
                                // after the last slash and then "new.apk".
                                if (appName.contains(".apk")) {
                                    appName = appName.substring(0, appName.indexOf(".apk") + 4);
                                }
                                JWLog.e(TAG, "appName = " + appName);
                                if (is_force == Constants.is_not_force) {
                                    showIsNotForceDialog();
                                } else if (is_force == Constants.is_force) {
                                    showIsForceDialog();
                                }

                            } else {
                                startEnter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Clearing the flag makes navToHome go straight home instead of
                            // starting the login helper.
                            MySelfInfo.getInstance().setIsAllowRequest(false);
                            startEnter();
                        }
                    } else {
                        MySelfInfo.getInstance().setIsAllowRequest(false);
                        startEnter();
                    }
                }

                @Override
                public void onFail(String error) {
                    JWLog.e(TAG, error);
                    MySelfInfo.getInstance().setIsAllowRequest(false);
                    startEnter();
                }
            }.start(HttpConstants.WITHOUTIDGET, HttpConstants.GET_SYSTEM_VERSION, null);
        } else {
            startEnter();
        }
    }

    /**
     * 比较版本号
     *
     * @param version 最新版本号
     * @return true ：有新版本   false: 没有新版本
     */
    private boolean compareVersion(String version) {
        // The dot-separated numbers are compared one by one; the first that differs decides. A
        // missing number counts as 0 and a longer number is the larger, so "1.9.0" is older than
        // "1.10.0" and "1.2" older than "1.2.1".
        boolean isNewVersion = false;
        String[] curVers = YueMeApplication.getAppVer().split("\\.");
        String[] remoteVers = version.split("\\.");
        // The loop runs to the longer of the two lists, and the missing side is treated as "0".
        for (int i = 0; i < curVers.length || i < remoteVers.length; i++) {
            String cur = i < curVers.length ? curVers[i] : "0";
            String remote = i < remoteVers.length ? remoteVers[i] : "0";
            // Equal-length parts are compared as text, which matches numeric order for plain
            // digits. Note that "01" counts as larger than "1" because it is longer.
            int diff = cur.length() != remote.length() ? cur.length() - remote.length() : cur.compareTo(remote);
            if (diff < 0) {
                isNewVersion = true;
                break;
            } else if (diff > 0) {
                break;
            }
        }
        return isNewVersion;
    }

    /**
     * 展示强制更新的弹窗
     */
    private void showIsForceDialog() {
        // Not cancelable: Cancel closes the activity and Confirm starts a download, so a forced
        // update never reaches startEnter.
        if (dialog == null) {
            dialog = new ConfirmDialog(this, "请更新到最新版", "取消", "确定");
            dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    showToast("开始下载...");
                    //下载新app
                    downloadNewApp();
                }
            });
            dialog.setOnCancelClickListener(new ConfirmDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                    finish();
                }
            });
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    /**
     * 展示非强制更新的弹窗
     */
    private void showIsNotForceDialog() {
        // startEnter is reached on dismiss, which also follows confirming, so entering the app does
        // not wait for the download.
        ConfirmDialog dialog = new ConfirmDialog(this, "检测到新版本，是否更新", "取消", "确定");
        // A new dialog is built on every call, unlike the forced one, which is reused.
        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                showToast("开始下载...");
                //下载新app
                downloadNewApp();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startEnter();
            }
        });
        dialog.show();
    }

    /**
     * 下载新的应用
     */
    private void downloadNewApp() {
        new DownloadAsyncTask() {
            @Override
            public void onSuccess(String filePath) {
                // A package whose name or signature differs goes through onFail, which shows the
                // failure toast and re-shows the dialog only for a forced update.
                if (!hasSameSignature(filePath)) {
                    onFail();
                    return;
                }
                closeApp();
                //待下载好app后进行安装
                startInstall(filePath);
            }

            @Override
            public void onFail() {
                showToast("下载失败");
                if (is_force == Constants.is_force) {
                    showIsForceDialog();
                }
            }

            @Override
            public void onProgress(int progress) {
                // Progress is only logged and is not shown on screen.
                JWLog.e(TAG, "progress = " + progress);
            }
        }.start(download_url, Constants.NEW_APP_PATH, appName);
    }

    /**
     * 安装包的包名与签名是否与当前应用一致
     */
    private boolean hasSameSignature(String filePath) {
        PackageManager pm = getPackageManager();
        // The archive must be readable, carry signatures, and have this app's package name before
        // signatures are compared.
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the installed and downloaded signatures element by element,
            // in order.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 关闭应用，目前暂无操作
     */
    private void closeApp() {
    }

    /**
     * 开始更新安装新版本
     *
     * @param filePath 下载的安装包绝对路径
     */
    private void startInstall(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the package installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 开始适应业务流程
     */
    private void startEnter() {
        // A new presenter is created on each call, and it drives the navToHome, navToLogin and
        // isUserLogin callbacks.
        presenter = new SplashPresenter(this);
        presenter.start();
    }

    @Override
    public void navToHome() {
        // While requests are allowed, the login helper starts the AV context and the result
        // arrives in loginSucc or loginFail. Otherwise the app goes straight home.
        if (MySelfInfo.getInstance().isAllowRequest()) {
            loginHelper = new LoginHelper(this, this);
            loginHelper.startAvContext();
        } else {
            jumpToHomeActivity();
        }
    }

    @Override
    public void navToLogin() {
        // The guide is shown until the isNotFirstEnter flag is set; after that, the login screen
        // is shown instead.
        if (SharedPreferencesHelper.getInstance(this).getBoolean("isNotFirstEnter")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean isUserLogin() {
        // A user counts as logged in when a cached api_security value is present.
        return !TextUtils.isEmpty(MySelfInfo.getInstance().getApi_security());
    }


    /**
     * 加载缓存
     */
    private void loadCache() {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
        MySelfInfo.getInstance().setApi_key(helper.getString("api_key"));
        // These values come from SharedPreferences, so a fresh install starts with whatever
        // defaults the helper returns.
        MySelfInfo.getInstance().setApi_security(helper.getString("api_security"));
        MySelfInfo.getInstance().setUserSig(helper.getString("user_sig"));
        MySelfInfo.getInstance().setUser_id(helper.getInt("identifier"));

        //初始化图片缓存文件夹
        File dir = new File(Constants.IMAGE_CACHE_PATH);
        if (!dir.exists()) {
            // The image cache folder is created once; on later launches it already exists and this
            // step is skipped.
            dir.mkdirs();
        }

        File default_headIcon = new File(Constants.DEFAULT_HEADICON);
        if (!default_headIcon.exists()) {
            try {
                // The default head icon is written to a file from a bundled image only when that
                // file is missing.
                ImageFactory.storePNGImage(BitmapFactory.decodeResource(getResources(), R.mipmap.circleimageview_default_icon), default_headIcon.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loginSucc() {
        // Clears the AV-context starting flag before moving on to the home screen.
        QavsdkControl.getInstance().setIsStartingAvContext(false);
        MessageEvent.getInstance();
        jumpToHomeActivity();
    }

    @Override
    public void loginFail() {
        // A failed login is handled the same as a success, so both paths reach the home screen.
        loginSucc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told about resume and pause alongside the activity lifecycle.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loginHelper exists only if navToHome took the login path, so it may still be null here.
        if (loginHelper != null) {
            loginHelper.onDestory();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        // A result with empty arrays is ignored entirely, so nothing further happens until another
        // check runs.
        if (permissions.length > 0 && grantResults.length > 0) {
            switch (requestCode) {
                case 0: {
                    List<String> list = new ArrayList<>();
                    // Collects a readable name for each denied permission; the two arrays are read
                    // in parallel.
                    for (int i = 0; i < permissions.length; i++) {
                        JWLog.e(TAG, "permission = " + permissions[i] + ",result = " + grantResults[i]);
                        if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            list.add(getString(R.string.READ_PHONE_STATE_PERMISSION));
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            list.add(getString(R.string.WRITE_EXTERNAL_STORAGE_PERMISSION));
                        }
                    }
                    if (list.isEmpty()) {
                        // Both permissions were granted, so startup continues at the point
                        // checkPermissionIsAllowed would have reached.
                        init();
                    } else {
                        // If any permission was denied, the message lists those permissions, and
                        // choosing cancel closes the activity.
                        PermissionUtil.showMessageOKCancel(this, list, new PermissionUtil.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
                    }
                    break;
                }
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void jumpToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is treated as the return from the settings page.
        if (requestCode == 100) {
            JWLog.e(TAG, "onActivityResult");
            // Back from the settings page: the permission check runs again and, once allowed, init.
            startInit();
        }
    }
}
