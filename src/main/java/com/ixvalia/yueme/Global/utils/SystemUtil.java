/*
 * Reads device and locale details from Build, the default Locale and TelephonyManager.
 */
package com.ixvalia.yueme.Global.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 系统参数
 */
public class SystemUtil {

    /**
     * 当前手机系统语言，例如"zh"
     */
    public static String getSystemLanguage() {
        // This is the process default Locale, so a Locale.setDefault call elsewhere in the app
        // changes what is returned.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 当前手机系统版本号，例如"7.1.1"
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机IMEI；没有读取手机状态的权限或系统不允许读取时返回""
     */
    public static String getIMEI(Context context) {
        try {
            // The runtime permission is checked first. A SecurityException or
            // UnsupportedOperationException from the telephony service also gives an empty string,
            // so callers never receive null.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }
}
