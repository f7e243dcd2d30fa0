/*
 * Reacts to connectivity-change broadcasts and ignores every other action. It logs the change,
 * then asks the shared OkHttpHelper to check the connection. Finally it passes MySelfInfo's
 * allow-request flag and the current network type from NetworkUtils to the NetEvent returned by
 * BaseActivty.getEvent.
 */
package com.ixvalia.yueme.Global.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.OkHttpHelper;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.NetworkUtils;

public class NetChangeReceiver extends BroadcastReceiver {
    private final static String TAG = NetChangeReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()){
            case ConnectivityManager.CONNECTIVITY_ACTION:
                JWLog.e(TAG, "connectivity_change");
                OkHttpHelper.getInstance().checkNetWorkConn();
                NetEvent event = BaseActivty.getEvent();  // the activity created last, when the change comes
                // If no event is registered, the change is still logged and checked, but no
                // activity is told.
                if (event != null)
                    event.onNetChange(MySelfInfo.getInstance().isAllowRequest(), NetworkUtils.getNetWorkType(context));
                break;
            default:break;
        }
    }
    public interface NetEvent{

        void onNetChange(boolean isAllowRequest, int now_network_type);

    }
}
