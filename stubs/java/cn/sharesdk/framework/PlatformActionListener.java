/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.PlatformActionListener). This is NOT the vendor SDK:
 * the listener the app hands to a Platform; the stand-in calls it on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
