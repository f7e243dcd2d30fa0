/*
 * Sets up the Tencent IM SDK once per process and reacts to two account events it reports. On
 * forced offline it shows a notice and then either asks the live room to quit or logs out
 * directly. On signature expiry it drops the cached signature, stops the AV context and broadcasts
 * a retry request. Both handlers run on the main thread, and the static isForceOffline flag
 * records that a forced logout happened.
 */
package com.ixvalia.yueme.Global.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.Foreground;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.Live.view.activity.LiveActivity;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

/**
 * 初始化腾讯云相关服务
 */
public class TencentServiceHelper {
    private static final String TAG = TencentServiceHelper.class.getSimpleName();

    private static boolean isInit = false;
    private static boolean isForceOffline = false;

    public static void initTencentService(final Context context) {
        // QavsdkControl keeps the context it is first created with, so it must have one before
        // anyone calls QavsdkControl.getInstance().
        QavsdkControl.initQavsdk(context);
        // isInit is static, so later calls only repeat initQavsdk and never register a second
        // listener.
        if (isInit) {
            return;
        }
        isInit = true;
        TIMManager.getInstance().init(context);
        // The listener keeps the given context for the life of the process.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                JWLog.e(TAG, "onForceOffline");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        T.s("您的帐号已在其他设备登录");
                        // Checked when the event arrives, so the activity in front at that moment
                        // decides which branch runs.
                        if (Foreground.get().getCurShowActivity() instanceof LiveActivity) {
                            // The live room quits the room first, then logs out.
                            context.sendBroadcast(new Intent(Constants.ACTION_FORCE_OFF_LINE));
                        } else {
                            // Set before imLogout, so it is already true when the login screen is
                            // started.
                            setIsForceOffline(true);
                            new LoginHelper(context).imLogout();
                        }
                    }
                });
            }

            @Override
            public void onUserSigExpired() {
                JWLog.e(TAG, "onUserSigExpired");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The next start fetches a new signature from the server.
                        MySelfInfo.getInstance().setUserSig("");
                        SharedPreferencesHelper.getInstance(context).putString("user_sig", "");
                        QavsdkControl.getInstance().stopContext();
                        context.sendBroadcast(new Intent(Constants.ACTION_RETRY_START_AVCONTEXT));
                    }
                });
            }
        });
    }

    public static boolean isForceOffline() {
        return isForceOffline;
    }

    public static void setIsForceOffline(boolean isForceOffline) {
        TencentServiceHelper.isForceOffline = isForceOffline;
    }
}
