/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVView). This is NOT the vendor SDK:
 * the description of one requested video view (AVRoomMulti.requestViewList).
 */
package com.tencent.av.sdk;

public class AVView {
    public static final int VIDEO_SRC_TYPE_CAMERA = 1;

    public static final int VIEW_SIZE_TYPE_SMALL = 0;
    public static final int VIEW_SIZE_TYPE_BIG = 1;

    public int videoSrcType = VIDEO_SRC_TYPE_CAMERA;
    public int viewSizeType = VIEW_SIZE_TYPE_BIG;
}
