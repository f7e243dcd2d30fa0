/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). This is NOT the vendor
 * SDK: the IWXAPI it makes finds no WeChat client. registerApp keeps the app id but reports
 * false, sendReq sends nothing and returns false, and handleIntent finds no WeChat response
 * (only the client delivers those), so no payment is ever reported.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    private static class StandInWXAPI implements IWXAPI {
        private static final String TAG = "WXAPIStub";
        private String appId;

        StandInWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs()) {
                Log.w(TAG, "sendReq: invalid request");
            } else {
                Log.w(TAG, "sendReq type " + req.getType() + " for app " + appId + ": WeChat is not installed");
            }
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
