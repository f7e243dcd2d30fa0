/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVAudioCtrl). This is NOT the vendor SDK:
 * no sound is recorded, sent or played. Microphone and speaker are stand-in switches; the
 * microphone state is reported to the room as the SDK would (HAS/NO_AUDIO).
 */
package com.tencent.av.sdk;

public class AVAudioCtrl {

    private final AVContext mContext;
    private boolean mMicEnabled;
    private boolean mSpeakerEnabled;

    AVAudioCtrl(AVContext context) {
        mContext = context;
    }

    public boolean enableMic(boolean isEnable) {
        mMicEnabled = isEnable;
        AVRoomMulti room = mContext.getRoom();
        if (room != null) {
            room.onLocalAudioChanged(isEnable);
        }
        return true;
    }

    public boolean enableSpeaker(boolean isEnable) {
        mSpeakerEnabled = isEnable;
        return true;
    }

    public String getQualityTips() {
        return "audio: mic " + (mMicEnabled ? "on" : "off")
                + ", speaker " + (mSpeakerEnabled ? "on" : "off")
                + " (stand-in, no sound sent)";
    }

    boolean isMicEnabled() {
        return mMicEnabled;
    }

    /**
     * Switches microphone and speaker off without callbacks (context stopped or room left).
     */
    void release() {
        mMicEnabled = false;
        mSpeakerEnabled = false;
    }
}
