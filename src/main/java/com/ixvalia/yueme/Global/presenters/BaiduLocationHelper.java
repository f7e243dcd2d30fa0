/*
 * Finds the device's position with the platform LocationManager and posts it to the server for the
 * logged-in user. uploadLocation checks, in order, login, location permission, a location service
 * and the enabled providers. It then uses the newest stored fix, or asks for a fresh one. Each
 * failed check ends in error(), and a found fix goes to upload. One instance is kept, created by
 * init or lazily by getInstance, and each upload rebinds it to the caller's application context.
 */
package com.ixvalia.yueme.Global.presenters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置信息
 */
public class BaiduLocationHelper {
    private static final String TAG = BaiduLocationHelper.class.getSimpleName();
    /**
     * At 15000 ms, a fix that has not arrived 15 s after requestSingleUpdate is given up.
     */
    private static final long FIX_TIMEOUT = 15000; // ms to wait for an asked-for fix

    private static BaiduLocationHelper helper;

    private Context mContext;
    private LocationManager locationManager;

    private BaiduLocationHelper(Context context) {
        // Uses the application context so the single instance does not hold an Activity.
        mContext = context.getApplicationContext();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void init(Context context) {
        // Later init calls keep the first instance.
        if (helper == null) {
            helper = new BaiduLocationHelper(context);
        }
    }

    public static BaiduLocationHelper getInstance() {
        if (helper == null) {
            // Not initialised by the splash screen (e.g. the process was restarted on another
            // screen): fall back to the application context.
            init(YueMeApplication.getContext());
        }
        return helper;
    }

    /**
     * 获取当前位置并上传
     *
     * @param context  当前界面；是Activity且还没有被拒绝过时会请求定位权限
     * @param callback 结果回调，可以为null
     */
    public void uploadLocation(Context context, @Nullable UploadLocationResultCallback callback) {
        // An empty api_security is taken as logged out; nothing is requested, not even the
        // permission.
        if (TextUtils.isEmpty(MySelfInfo.getInstance().getApi_security())) {
            error(callback, Constants.UPLOAD_LOCATION_WITHOUT_LOGIN, "未登录，不上传位置信息");
            return;
        }
        // The services of the caller's application: the one asked for the permission and the fix.
        mContext = context.getApplicationContext();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!hasLocationPermission()) {
            // Asked once; after a refusal (BaseActivty stores -1 for request code 4) the user is
            // sent to the system settings by the caller instead.
            if (context instanceof Activity
                    && SharedPreferencesHelper.getInstance(mContext).getInt(Manifest.permission_group.LOCATION) != -1) {
                // The request is asynchronous, so this call still reports
                // LOCATION_PERMISSION_DENIED at once, and the upload must be started again after
                // the user grants the permission.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        Constants.REQUEST_LOCATION_PERMISSIONS);
            }
            error(callback, Constants.LOCATION_PERMISSION_DENIED, "没有获取位置信息的权限");
            return;
        }
        if (locationManager == null) {
            error(callback, Constants.LOCATION_NO_PROVIDERS, "没有可用的位置服务");
            return;
        }
        // getProviders(true) lists only the enabled providers, so an empty list means no location
        // source is switched on.
        List<String> providers = locationManager.getProviders(true);
        if (providers == null || providers.isEmpty()) {
            error(callback, Constants.LOCATION_NO_PROVIDERS, "没有可用的位置服务，请打开定位");
            return;
        }
        // A stored fix is used at once, whatever its age, and no fresh fix is requested.
        Location location = getBestLastKnownLocation(providers);
        if (location == null) {
            requestLocation(callback);
            return;
        }
        upload(location, callback);
    }

    /**
     * No stored fix: asks the system for one, as the location SDK does; none within FIX_TIMEOUT
     * answers that no place could be found.
     */
    private void requestLocation(@Nullable final UploadLocationResultCallback callback) {
        // A main-looper handler for the timeout; the listener also runs on the main looper, so the
        // fix and the timeout are handled on the same thread, one after the other.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Captured so the timeout removes the listener from the manager it was registered with,
        // even if a later uploadLocation rebinds locationManager.
        final LocationManager manager = locationManager;
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Clears the pending timeout, so a fix that arrives in time is not followed by an
                // error.
                handler.removeCallbacksAndMessages(null);
                upload(location, callback);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // An empty Criteria lets the system pick any provider; the update is delivered once,
            // on the main looper.
            manager.requestSingleUpdate(new Criteria(), listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            JWLog.e(TAG, "single update: " + e.getMessage());
            error(callback, Constants.LOCATION_INVALID, "获取位置信息失败");
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unregisters the listener first, so a late fix cannot upload after the error has
                // been reported.
                manager.removeUpdates(listener);
                error(callback, Constants.LOCATION_INVALID, "获取位置信息失败");
            }
        }, FIX_TIMEOUT);
    }

    private boolean hasLocationPermission() {
        // Before Android 6.0, location permissions are granted at install, so there is nothing to
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Either fine or coarse location is enough.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The newest fix among the enabled providers.
     */
    private Location getBestLastKnownLocation(List<String> providers) {
        Location best = null;
        for (String provider : providers) {
            Location location;
            try {
                // A provider that throws is logged and skipped rather than ending the search.
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                JWLog.e(TAG, "provider " + provider + ": " + e.getMessage());
                continue;
            }
            // Picks the newest by fix time, so a fix at time 2000 beats one at 1000 whatever their
            // accuracy.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private void upload(Location location, @Nullable final UploadLocationResultCallback callback) {
        JSONObject obj = new JSONObject();
        try {
            // Coordinates are sent as decimal strings, such as "116.4", not as JSON numbers.
            obj.put("longitude", String.valueOf(location.getLongitude()));
            obj.put("latitude", String.valueOf(location.getLatitude()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JWLog.e(TAG, "upload location " + obj);
        // Checked after the fix is found, so with no network the fix is dropped and the upload is
        // reported as failed.
        if (!MySelfInfo.getInstance().isAllowRequest()) {
            error(callback, Constants.UPLOAD_LOCATION_FAIL, "当前网络不可用");
            return;
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void onFail(String err) {
                error(callback, Constants.UPLOAD_LOCATION_FAIL, err);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.UPLOAD_LOCATION, obj);
    }

    /**
     * Logs every failure, then forwards it when a callback was given.
     */
    private void error(@Nullable UploadLocationResultCallback callback, int code, String desc) {
        JWLog.e(TAG, "location error " + code + ": " + desc);
        if (callback != null) {
            callback.error(code, desc);
        }
    }

    /**
     * error receives one of the Constants codes with a readable message; success carries no data.
     */
    public interface UploadLocationResultCallback {
        void error(int errorCode, String desc);

        void success();
    }
}
