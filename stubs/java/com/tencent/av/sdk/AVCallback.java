/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVCallback). This is NOT the vendor SDK:
 * it only keeps the callback shape the app implements.
 */
package com.tencent.av.sdk;

/**
 * Result of an asynchronous AV call (AVContext.start). result is AVError.AV_OK on success.
 */
public interface AVCallback {
    void onComplete(int result, String message);
}
