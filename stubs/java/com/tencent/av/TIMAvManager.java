/*
 * Stand-in for the Tencent IM/AV SDK class com.tencent.av.TIMAvManager. This is NOT the vendor SDK:
 * it only carries the result type of a live-stream push (StreamRes) that the app's LiveView names.
 * The stand-in pushes no stream.
 */
package com.tencent.av;

public class TIMAvManager {

    /**
     * Result of a stream push.
     */
    public static class StreamRes {
    }
}
