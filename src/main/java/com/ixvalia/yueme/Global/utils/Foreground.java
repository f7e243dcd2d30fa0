/*
 * Keeps a weak reference to the most recently resumed activity, updated by lifecycle callbacks
 * once init has registered the one shared instance with the Application. Stopping or destroying
 * that same activity clears it, and the weak reference lets a finished activity be collected even
 * if nothing clears the field.
 */
package com.ixvalia.yueme.Global.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity currently in the foreground, through the Application's lifecycle callbacks.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    private WeakReference<Activity> curShowActivity;
    private boolean isRegistered = false;

    public static Foreground init(Application application) {
        Foreground foreground = get();
        // The flag keeps repeated init calls from registering the callbacks more than once.
        if (!foreground.isRegistered) {
            application.registerActivityLifecycleCallbacks(foreground);
            foreground.isRegistered = true;
        }
        return foreground;
    }

    public static Foreground get() {
        if (instance == null) {
            // Not registered yet: nothing is known to be showing.
            instance = new Foreground();
        }
        return instance;
    }

    /**
     * 当前显示的Activity，没有时为null
     */
    public Activity getCurShowActivity() {
        return curShowActivity == null ? null : curShowActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        curShowActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the tracked activity clears the field. When one activity opens another, the new one
        // is resumed before the old one stops, so the old one's stop leaves the new one in place.
        if (getCurShowActivity() == activity) {
            curShowActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (getCurShowActivity() == activity) {
            curShowActivity = null;
        }
    }
}
