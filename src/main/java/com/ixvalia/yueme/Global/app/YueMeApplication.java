/*
 * Application subclass that, when the process starts, registers foreground tracking, selects the
 * official environment, reads the version name and logs device details. It then exposes the
 * instance, the application context and the version through static getters, so code without its
 * own Context can reach them. These static fields are set only in onCreate, so the getters return
 * null if they are called before it runs.
 */
package com.ixvalia.yueme.Global.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.EnvManager;
import com.ixvalia.yueme.Global.utils.Foreground;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.SystemUtil;
import com.ixvalia.yueme.Global.utils.VersionManager;

public class YueMeApplication  extends Application {
    private static final String TAG = YueMeApplication.class.getSimpleName();

    private static YueMeApplication app;

    private static Context context ;

    private static String appVer ;
    @Override
    public void onCreate() {
        super.onCreate();

        Foreground.init(this);
        app = this;

        context = getApplicationContext();

        EnvManager.setEnv(Constants.OFFICIAL);

        appVer = VersionManager.getVersionName(context);

        JWLog.e(TAG , "appVer = " + appVer);

        showSystemParameter();

    }

    public static Context getContext()
    {
        return context;
    }

    public static YueMeApplication getInstance()
    {
        return app;
    }

    public static String getAppVer()
    {
        return appVer;
    }

    /**
     * Logs brand, model, language, OS version and IMEI under a local tag that shadows the class
     * TAG.
     */
    private void showSystemParameter()
    {
        String TAG  = "系统参数：";
        JWLog.e(TAG, "手机厂商：" + SystemUtil.getDeviceBrand());
        JWLog.e(TAG, "手机型号：" + SystemUtil.getSystemModel());
        JWLog.e(TAG, "手机当前系统语言：" + SystemUtil.getSystemLanguage());
        JWLog.e(TAG, "Android系统版本号：" + SystemUtil.getSystemVersion());
        JWLog.e(TAG, "手机IMEI：" + SystemUtil.getIMEI(getApplicationContext()));
    }



    /**
     * The framework calls this before onCreate, so MultiDex is installed before onCreate touches
     * any other class.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex support
        MultiDex.install(this);

    }
}
