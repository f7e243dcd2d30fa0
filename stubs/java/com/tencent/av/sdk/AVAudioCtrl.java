/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVAudioCtrl). This is NOT the vendor SDK:
 * no sound is recorded, sent or played. Microphone and speaker are stand-in switches; the
 * microphone state is reported to the room as the SDK would (HAS/NO_AUDIO).
 */
package com.tencent.av.sdk;

public class AVAudioCtrl {

    /**
     * Answer of enableMic(boolean, EnableMicCompleteCallback).
     */
    public static class EnableMicCompleteCallback {
        protected void onComplete(boolean isEnable, int result) {
        }
    }

    /**
     * Answer of enableSpeaker(boolean, EnableSpeakerCompleteCallback).
     */
    public static class EnableSpeakerCompleteCallback {
        protected void onComplete(boolean isEnable, int result) {
        }
    }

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

    /**
     * As enableMic(boolean), answered through callback on the main looper.
     */
    public int enableMic(final boolean isEnable, final EnableMicCompleteCallback callback) {
        enableMic(isEnable);
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(isEnable, AVError.AV_OK);
                }
            }
        });
        return AVError.AV_OK;
    }

    public boolean enableSpeaker(boolean isEnable) {
        mSpeakerEnabled = isEnable;
        return true;
    }

    /**
     * As enableSpeaker(boolean), answered through callback on the main looper.
     */
    public int enableSpeaker(final boolean isEnable, final EnableSpeakerCompleteCallback callback) {
        enableSpeaker(isEnable);
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(isEnable, AVError.AV_OK);
                }
            }
        });
        return AVError.AV_OK;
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
