/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVContext). This is NOT the vendor SDK:
 * no audio or video is captured, sent or received. It keeps the SDK's contract for the app: a
 * context is created and started, rooms are entered and left, camera and microphone are switched,
 * and every asynchronous answer arrives through the caller's callback on the main looper.
 * Rooms are kept by the backend stand-in (see AVRoomMulti): members of the same room id, on any
 * device, see each other's enter/exit and camera/audio events; no media travels between devices.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AVContext {

    /**
     * Parameters of start(): the app and account the context signs in with.
     */
    public static class StartParam {
        public int sdkAppId;
        public String accountType;
        public String appIdAt3rd;
        public String identifier;
    }

    private final AVAudioCtrl mAudioCtrl;
    private final AVVideoCtrl mVideoCtrl;
    private StartParam mStartParam;
    private boolean mStarting;
    private boolean mStarted;
    private boolean mDestroyed;
    private AVRoomMulti mRoom;

    private AVContext() {
        mAudioCtrl = new AVAudioCtrl(this);
        mVideoCtrl = new AVVideoCtrl(this);
    }

    /**
     * Creates a context; null when no Context is given. isTestEnv (the SDK's test servers) makes
     * no difference to the stand-in, which reaches no server.
     */
    public static AVContext createInstance(Context context, boolean isTestEnv) {
        if (context == null) {
            return null;
        }
        return new AVContext();
    }

    /**
     * Starts the context for param.identifier. Returns AV_OK when the start was accepted; the
     * outcome then arrives through callback.onComplete on the main looper. A start that cannot be
     * accepted (no identifier, destroyed or already started context) is answered at once with the
     * error code, and the same code is also reported through the callback.
     */
    public int start(StartParam param, final AVCallback callback) {
        int error = AVError.AV_OK;
        String message = "";
        if (mDestroyed) {
            error = AVError.AV_ERR_CONTEXT_NOT_EXIST;
            message = "context destroyed";
        } else if (mStarted || mStarting) {
            error = AVError.AV_ERR_REPETITIVE_OPERATION;
            message = "context already started";
        } else if (param == null || TextUtils.isEmpty(param.identifier)) {
            error = AVError.AV_ERR_INVALID_ARGUMENT;
            message = "start param without identifier";
        }
        if (error != AVError.AV_OK) {
            final int code = error;
            final String msg = message;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onComplete(code, msg);
                    }
                }
            });
            return error;
        }
        mStartParam = param;
        mStarting = true;
        postToMain(new Runnable() {
            @Override
            public void run() {
                mStarting = false;
                int code = AVError.AV_OK;
                String msg = "";
                if (mDestroyed) {
                    code = AVError.AV_ERR_CONTEXT_NOT_EXIST;
                    msg = "context destroyed";
                } else {
                    mStarted = true;
                }
                if (callback != null) {
                    callback.onComplete(code, msg);
                }
            }
        });
        return AVError.AV_OK;
    }

    /**
     * Stops the context. A room still entered is left at once (the other members of the room see
     * this endpoint leave; the room's own listener gets no exit callback, as the room is dropped
     * with the context), and the camera and microphone are released.
     */
    public int stop() {
        if (!mStarted && !mStarting) {
            return AVError.AV_ERR_CONTEXT_NOT_START;
        }
        if (mRoom != null) {
            mRoom.leave(false);
            mRoom = null;
        }
        mVideoCtrl.release();
        mAudioCtrl.release();
        mStarted = false;
        mStarting = false;
        return AVError.AV_OK;
    }

    /**
     * Frees the context; it cannot be started again.
     */
    public void destroy() {
        if (mStarted || mStarting) {
            stop();
        }
        mVideoCtrl.release();
        mAudioCtrl.release();
        mDestroyed = true;
    }

    public AVAudioCtrl getAudioCtrl() {
        return mAudioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return mVideoCtrl;
    }

    /**
     * The room being entered or entered; null when none.
     */
    public AVRoomMulti getRoom() {
        return mRoom;
    }

    /**
     * Enters room param.relationId. Returns AV_OK when accepted; listener.onEnterRoomComplete
     * follows on the main looper, then onEndpointsUpdateInfo for the members already there.
     * Not accepted (no callback): context not started, already in a room, or missing arguments.
     */
    public int enterRoom(AVRoomMulti.EventListener listener, AVRoomMulti.EnterParam param) {
        if (!mStarted) {
            return AVError.AV_ERR_CONTEXT_NOT_START;
        }
        if (mRoom != null) {
            return AVError.AV_ERR_ROOM_NOT_EXITED;
        }
        if (listener == null || param == null) {
            return AVError.AV_ERR_INVALID_ARGUMENT;
        }
        if (param.isEnableMic) {
            mAudioCtrl.enableMic(true);
        }
        mAudioCtrl.enableSpeaker(param.isEnableSpeaker);
        mRoom = new AVRoomMulti(this, listener, param);
        mRoom.enter();
        return AVError.AV_OK;
    }

    /**
     * Leaves the current room (camera and microphone go off); the room's listener gets
     * onExitRoomComplete on the main looper.
     */
    public int exitRoom() {
        if (mRoom == null) {
            return AVError.AV_ERR_ROOM_NOT_EXIST;
        }
        AVRoomMulti room = mRoom;
        mRoom = null;
        mVideoCtrl.release();
        mAudioCtrl.release();
        room.leave(true);
        return AVError.AV_OK;
    }

    /**
     * The identifier the context was started with ("" before start).
     */
    String getIdentifier() {
        return mStartParam == null || mStartParam.identifier == null ? "" : mStartParam.identifier;
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
