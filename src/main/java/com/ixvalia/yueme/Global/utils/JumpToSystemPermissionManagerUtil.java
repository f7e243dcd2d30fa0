/*
 * Opens a vendor-specific permission editor chosen from the lowercase manufacturer string. It
 * falls back to the system's application details page for this package when no vendor matches or
 * the vendor screen cannot be started. start launches for a result when given an Activity and as a
 * new task otherwise.
 */
package com.ixvalia.yueme.Global.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 跳转到系统的权限管理界面
 * Started for result JUMPTOSYSTEMSETTINGREQUESTCODE, so the caller can check the permissions again.
 */
public class JumpToSystemPermissionManagerUtil {

    public static void checkPhoneFirm(Context context) {
        // A null manufacturer becomes an empty string, which matches no vendor and leads straight
        // to the fallback.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        Intent intent = null;
        if (manufacturer.contains("huawei")) {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
        } else if (manufacturer.contains("xiaomi")) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        } else if (manufacturer.contains("meizu")) {
            intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", context.getPackageName());
        }
        // The fallback's own success is not checked; if it also fails, only the log line written
        // by start remains.
        if (intent == null || !start(context, intent)) {
            start(context, getAppDetailSettingIntent(context));
        }
    }

    private static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    private static boolean start(Context context, Intent intent) {
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, Constants.JUMPTOSYSTEMSETTINGREQUESTCODE);
            } else {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, and no result comes back on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            JWLog.e("JumpToSystemPermission", "can not open " + intent + ": " + e.getMessage());
            return false;
        }
    }
}
