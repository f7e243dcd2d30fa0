/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVEndpoint). This is NOT the vendor SDK:
 * a member of a stand-in room (see AVRoomMulti) with its camera/audio state; no media.
 */
package com.tencent.av.sdk;

public class AVEndpoint {
    private final String id;
    private boolean hasCameraVideo;
    private boolean hasAudio;

    AVEndpoint(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean hasCameraVideo() {
        return hasCameraVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    void setHasCameraVideo(boolean hasCameraVideo) {
        this.hasCameraVideo = hasCameraVideo;
    }

    void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }
}
