/*
 * Checks runtime permissions for an Activity and requests the ones that are missing, sometimes
 * showing a confirm dialog first. checkPermissionsIsGranted walks a Properties map of permission
 * name to display label and collects the ungranted names through addPermission. It shows a dialog
 * listing the labels of the permissions that need a rationale, or requests at once if none do.
 * Requests go through ActivityCompat, so the outcome reaches the Activity's permission-result
 * callback under the given request code. The public showMessageOKCancel takes names to display
 * and, on confirm, calls checkPhoneFirm instead of requesting.
 */
package com.ixvalia.yueme.Global.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * @packagename com.ixvalia.yueme.Global.utils
 * @description 权限检测
 */

public class PermissionUtil {
    private final static String TAG = PermissionUtil.class.getSimpleName();

    /**
     * Returns true only when every key in permissionGroup is already granted. Otherwise it returns
     * false at once while the dialog or request continues asynchronously, so callers must wait for
     * the permission result. Labels appear in the Properties key iteration order, which follows
     * the hash table and not insertion order.
     */
    public static boolean checkPermissionsIsGranted(final Activity activity, Properties permissionGroup, final int mPermissionRequestCode, @Nullable final OnCancelListener onCancelListener) {
        boolean granted = true;// 是否已经授权
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        for (Object next : permissionGroup.keySet()) {
            String per = (String) next;
            if (addPermission(permissionsList, per, activity)) {
                permissionsNeeded.add(permissionGroup.getProperty(per));
            }
        }
        if (permissionsList.size() > 0) {//申请权限
            granted = false;
            // Example: three missing permissions, two needing a rationale with labels 相机 and 录音,
            // give the message 您需要授权相机, 录音权限. The dialog's confirm then requests all three, not
            // just those two.
            if (permissionsNeeded.size() > 0) {//提示语
                String message = "您需要授权" + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message += ", " + permissionsNeeded.get(i);
                }
                showMessageOKCancel(activity, message + "权限", permissionsList, mPermissionRequestCode, onCancelListener);
            } else {
                // No missing permission needs a rationale, as on a first request, so the system
                // dialog is shown directly.
                requestPermissions(activity, permissionsList, mPermissionRequestCode);
            }
        }
        return granted;
    }

    /**
     * Works without any explanatory dialog: every ungranted entry is requested in one call, and
     * the result is true only if none was missing.
     */
    public static boolean checkPermissionsIsGrantedWithoutShowRationale(final Activity activity, List<String> permissionGroup, final int mPermissionRequestCode) {
        boolean granted = true;// 是否已经授权
        final List<String> permissionsList = new ArrayList<>();
        for (String next : permissionGroup) {
            addPermissionWithoutShowRationale(permissionsList, next, activity);
        }
        if (permissionsList.size() > 0) {//申请权限
            granted = false;
            requestPermissions(activity, permissionsList, mPermissionRequestCode);
        }
        return granted;
    }

    /**
     * Adds the permission to the request list whenever it is not granted, but returns true only if
     * a rationale should also be shown. This lets the caller collect rationale labels separately
     * from the names to request.
     */
    private static boolean addPermission(List<String> permissionsList, String permission, Activity activity) {
        if (!checkPermissionAllowed(permission, activity)) {
            permissionsList.add(permission);
            if (checkShouldShowRationale(permission, activity)) {
                JWLog.e(TAG, permission + "should show rationale");
                return true;
            }
        }
        return false;
    }

    public static void addPermissionWithoutShowRationale(List<String> permissionsList, String permission, Activity activity) {
        if (!checkPermissionAllowed(permission, activity)) {
            permissionsList.add(permission);
        }
    }


    public static boolean checkPermissionAllowed(String permission, Activity activity) {
        int hasPermission = ActivityCompat.checkSelfPermission(activity, permission);
        JWLog.e(TAG, permission + " is granted? " + (hasPermission == PackageManager.PERMISSION_GRANTED));
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static void requestPermissions(Activity activity, List<String> permissionsList, int requestCode) {
        // Converts the list into the array form that ActivityCompat takes; callers in this class
        // only pass a non-empty list.
        ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
    }

    /**
     * Below Android M this always returns true, so any ungranted permission there is explained in
     * the dialog before it is requested.
     */
    public static boolean checkShouldShowRationale(String permission, Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) : true;
    }

    /**
     * Confirm requests the given permissions with the same request code, and cancel calls
     * onCancelListener when one is supplied. setCancelable(false) keeps back presses from
     * dismissing the dialog.
     */
    private static void showMessageOKCancel(final Activity activity, String message, final List<String> permissions, final int requestCode, @Nullable final OnCancelListener onCancelListener) {

        final ConfirmDialog dialog = new ConfirmDialog(activity,
                message, "取消", "确定");
        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
            }
        });
        dialog.setOnCancelClickListener(new ConfirmDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                if (onCancelListener != null)
                    onCancelListener.onCancel();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows nothing for an empty list. Otherwise the message lists the raw entries, and confirm
     * passes the context to checkPhoneFirm instead of requesting permissions.
     */
    public static void showMessageOKCancel(final Context context, List<String> permissionsList, @Nullable final OnCancelListener onCancelListener) {
        if (!permissionsList.isEmpty()) {
            String message = "您需要授权";
            if (permissionsList.size() > 0) {
                message += permissionsList.get(0);
                for (int i = 1; i < permissionsList.size(); i++) {
                    message += ", " + permissionsList.get(i);
                }
            }

            final ConfirmDialog dialog = new ConfirmDialog(context, message + "权限", "取消", "去设置");
            dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                @Override
                public void doConfirm() {
                    JumpToSystemPermissionManagerUtil.checkPhoneFirm(context);
                }
            });
            dialog.setOnCancelClickListener(new ConfirmDialog.OnCancelClickListener() {
                @Override
                public void onCancelClick() {
                    if (onCancelListener != null)
                        onCancelListener.onCancel();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
