/*
 * Looks up this app's version name from its own package info, returning an empty string when the
 * name is absent or the package lookup fails.
 */
package com.ixvalia.yueme.Global.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public class VersionManager {

    /**
     * 当前应用的版本名，例如"1.0.0"；读取失败时返回""
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
