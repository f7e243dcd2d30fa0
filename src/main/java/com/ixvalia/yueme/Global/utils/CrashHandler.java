/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report and then
 * hands the exception on. init must run first: it stores the application context used for the
 * version lookup and remembers the previous default handler. After saving the report,
 * uncaughtException passes the exception to that previous handler, or kills the process when there
 * was none. saveCrashInfo builds the report from the time, thread name, app version, device brand,
 * model, OS release and stack trace, logs it through JWLog and writes it as a file under
 * Constants.LOG_STORAGE_PATH.
 */
package com.ixvalia.yueme.Global.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();

    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping registration when this object is already the default keeps mDefaultHandler from
        // pointing at itself, which would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while saving is caught, so the exception still reaches the previous handler
        // or the process kill below.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
            JWLog.e(TAG, "save crash info failed: " + e.getMessage());
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws IOException {
        StringBuilder sb = new StringBuilder();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        sb.append("time=").append(time).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("versionName=").append(info.versionName).append('\n');
            sb.append("versionCode=").append(info.versionCode).append('\n');
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            sb.append("version=unknown\n");
        }
        sb.append("brand=").append(Build.BRAND).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("android=").append(Build.VERSION.RELEASE).append('\n');
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString());
        JWLog.e(TAG, sb.toString());

        File dir = new File(Constants.LOG_STORAGE_PATH);
        // If the log directory neither exists nor can be created, the report exists only in the
        // log output.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String fileName = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".log";
        FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
        try {
            fos.write(sb.toString().getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }
}
