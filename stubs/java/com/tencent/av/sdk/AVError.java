/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVError). This is NOT the vendor SDK:
 * it holds the result codes this stand-in reports.
 */
package com.tencent.av.sdk;

public final class AVError {
    public static final int AV_OK = 0;
    public static final int AV_ERR_FAILED = 1;
    public static final int AV_ERR_REPETITIVE_OPERATION = 1001;
    public static final int AV_ERR_INVALID_ARGUMENT = 1004;
    public static final int AV_ERR_CONTEXT_NOT_EXIST = 1101;
    public static final int AV_ERR_CONTEXT_NOT_START = 1103;
    public static final int AV_ERR_ROOM_NOT_EXIST = 1201;
    public static final int AV_ERR_ROOM_NOT_EXITED = 1202;

    private AVError() {
    }
}
