/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVRoomMulti). This is NOT the vendor SDK:
 * no media is exchanged. A room is the list of endpoints that entered the same room id, kept by the
 * backend stand-in's room server ("/im/av_*", signed as the logged-in IM user), so members on other
 * devices count; enter/exit and camera/audio changes of one endpoint are reported to every member
 * (itself included, as the SDK does) through EventListener.onEndpointsUpdateInfo on the main looper.
 */
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.TIMAvSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVRoomMulti {

    /* onEndpointsUpdateInfo event ids */
    public static final int EVENT_ID_ENDPOINT_ENTER = 1;
    public static final int EVENT_ID_ENDPOINT_EXIT = 2;
    public static final int EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO = 3;
    public static final int EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO = 4;
    public static final int EVENT_ID_ENDPOINT_HAS_AUDIO = 5;
    public static final int EVENT_ID_ENDPOINT_NO_AUDIO = 6;

    /* video receive modes (EnterParam.videoRecvMode) */
    public static final int VIDEO_RECV_MODE_MANUAL = 0;
    public static final int VIDEO_RECV_MODE_SEMI_AUTO_RECV_CAMERA_VIDEO = 1;

    /* audio categories (EnterParam.Builder.audioCategory) */
    public static final int AUDIO_CATEGORY_MEDIA_PLAY_AND_RECORD = 1;
    public static final int AUDIO_CATEGORY_MEDIA_PLAYBACK = 2;

    /**
     * Room events. Override the ones needed; the two-argument form of onEnterRoomComplete hands on
     * to the one-argument form unless overridden.
     */
    public static class EventListener {
        protected void onEnterRoomComplete(int result, String errInfo) {
            onEnterRoomComplete(result);
        }

        protected void onEnterRoomComplete(int result) {
        }

        protected void onExitRoomComplete() {
        }

        protected void onRoomDisconnect(int reason) {
        }

        protected void onEndpointsUpdateInfo(int eventid, String[] updateList) {
        }

        protected void onSemiAutoRecvCameraVideo(String[] identifierList) {
        }
    }

    /**
     * Parameters of AVContext.enterRoom, built with EnterParam.Builder. Authority, role, room
     * creation and audio category make no difference to the stand-in.
     */
    public static class EnterParam {
        public int relationId;
        public int videoRecvMode = VIDEO_RECV_MODE_MANUAL;
        public boolean isEnableMic;
        public boolean isEnableSpeaker = true;

        public static class Builder {
            private final EnterParam param = new EnterParam();

            public Builder(int relationId) {
                param.relationId = relationId;
            }

            public Builder auth(long authBits, byte[] authBuffer) {
                return this;
            }

            public Builder avControlRole(String role) {
                return this;
            }

            public Builder autoCreateRoom(boolean autoCreate) {
                return this;
            }

            public Builder audioCategory(int category) {
                return this;
            }

            public Builder videoRecvMode(int mode) {
                param.videoRecvMode = mode;
                return this;
            }

            public Builder isEnableMic(boolean enable) {
                param.isEnableMic = enable;
                return this;
            }

            public Builder isEnableSpeaker(boolean enable) {
                param.isEnableSpeaker = enable;
                return this;
            }

            public EnterParam build() {
                return param;
            }
        }
    }

    /**
     * Answer of requestViewList.
     */
    public static class RequestViewListCompleteCallback {
        protected void OnComplete(String[] identifierList, AVView[] viewList, int count, int result, String errMsg) {
            OnComplete(identifierList, viewList, count, result);
        }

        protected void OnComplete(String[] identifierList, AVView[] viewList, int count, int result) {
        }
    }

    /* how long one poll of the room server may wait for a change */
    private static final int POLL_WAIT_MS = 20000;

    private final EventListener mListener;
    private final EnterParam mParam;
    private final AVEndpoint mSelf;
    /* the members as the room server told them last (self included), in order of entering */
    private final Map<String, AVEndpoint> mMembers = new LinkedHashMap<String, AVEndpoint>();
    private long mVersion;
    private boolean mEntered;
    private boolean mLeft;

    AVRoomMulti(AVContext context, EventListener listener, EnterParam param) {
        mListener = listener;
        mParam = param;
        mSelf = new AVEndpoint(context.getIdentifier());
        mSelf.setHasAudio(context.getAudioCtrl().isMicEnabled());
        mSelf.setHasCameraVideo(context.getVideoCtrl().isCameraEnabled());
    }

    /**
     * Joins the room at the room server: onEnterRoomComplete, then ENTER (and HAS_CAMERA_VIDEO /
     * HAS_AUDIO) for the members present, self included; from then on the room is polled and every
     * change of a member (enter, exit, camera, audio; other devices included) is reported.
     */
    void enter() {
        JSONObject body = new JSONObject();
        body.put("room", mParam.relationId);
        body.put("camera", mSelf.hasCameraVideo());
        body.put("audio", mSelf.hasAudio());
        TIMAvSession.call("av_enter", body, 15000, new TIMAvSession.Answer() {
            @Override
            public void onAnswer(JSONObject data, int errorCode) {
                if (mLeft) {
                    return;
                }
                if (data == null) {
                    mListener.onEnterRoomComplete(AVError.AV_ERR_FAILED, "enter room failed: " + errorCode);
                    return;
                }
                mEntered = true;
                mListener.onEnterRoomComplete(AVError.AV_OK, "");
                update(data);
                poll();
            }
        });
    }

    private void poll() {
        JSONObject body = new JSONObject();
        body.put("room", mParam.relationId);
        body.put("version", mVersion);
        body.put("wait", POLL_WAIT_MS);
        TIMAvSession.call("av_poll", body, POLL_WAIT_MS + 10000, new TIMAvSession.Answer() {
            @Override
            public void onAnswer(JSONObject data, int errorCode) {
                if (!mEntered) {
                    return;
                }
                if (data != null) {
                    update(data);
                    poll();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mEntered) {
                                poll();
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Takes the room as the server tells it and reports what changed: ENTER, HAS_CAMERA_VIDEO (with
     * onSemiAutoRecvCameraVideo for others in that mode), HAS_AUDIO, then NO_CAMERA_VIDEO, NO_AUDIO, EXIT.
     */
    private void update(JSONObject room) {
        long version = room.getLongValue("version");
        if (version < mVersion) {
            return;
        }
        mVersion = version;
        Map<String, AVEndpoint> now = new LinkedHashMap<String, AVEndpoint>();
        JSONArray list = room.getJSONArray("endpoints");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject e = list.getJSONObject(i);
            String id = e.getString("id");
            AVEndpoint endpoint = new AVEndpoint(id);
            endpoint.setHasCameraVideo(e.getBooleanValue("camera"));
            endpoint.setHasAudio(e.getBooleanValue("audio"));
            now.put(id, endpoint);
            if (id.equals(mSelf.getId())) {
                mSelf.setHasCameraVideo(endpoint.hasCameraVideo());
                mSelf.setHasAudio(endpoint.hasAudio());
            }
        }
        List<String> entered = new ArrayList<String>();
        List<String> cameraOn = new ArrayList<String>();
        List<String> othersCameraOn = new ArrayList<String>();
        List<String> audioOn = new ArrayList<String>();
        List<String> cameraOff = new ArrayList<String>();
        List<String> audioOff = new ArrayList<String>();
        List<String> exited = new ArrayList<String>();
        for (AVEndpoint e : now.values()) {
            AVEndpoint before = mMembers.get(e.getId());
            boolean camera = before != null && before.hasCameraVideo();
            boolean audio = before != null && before.hasAudio();
            if (before == null) {
                entered.add(e.getId());
            }
            if (e.hasCameraVideo() && !camera) {
                cameraOn.add(e.getId());
                if (!e.getId().equals(mSelf.getId())) {
                    othersCameraOn.add(e.getId());
                }
            } else if (!e.hasCameraVideo() && camera) {
                cameraOff.add(e.getId());
            }
            if (e.hasAudio() && !audio) {
                audioOn.add(e.getId());
            } else if (!e.hasAudio() && audio) {
                audioOff.add(e.getId());
            }
        }
        for (AVEndpoint e : mMembers.values()) {
            if (!now.containsKey(e.getId())) {
                if (e.hasCameraVideo()) {
                    cameraOff.add(e.getId());
                }
                if (e.hasAudio()) {
                    audioOff.add(e.getId());
                }
                exited.add(e.getId());
            }
        }
        mMembers.clear();
        mMembers.putAll(now);
        if (!othersCameraOn.isEmpty() && mParam.videoRecvMode == VIDEO_RECV_MODE_SEMI_AUTO_RECV_CAMERA_VIDEO) {
            mListener.onSemiAutoRecvCameraVideo(toArray(othersCameraOn));
        }
        report(EVENT_ID_ENDPOINT_ENTER, entered);
        report(EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO, cameraOn);
        report(EVENT_ID_ENDPOINT_HAS_AUDIO, audioOn);
        report(EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO, cameraOff);
        report(EVENT_ID_ENDPOINT_NO_AUDIO, audioOff);
        report(EVENT_ID_ENDPOINT_EXIT, exited);
    }

    private void report(int eventId, List<String> ids) {
        if (!ids.isEmpty() && mEntered) {
            mListener.onEndpointsUpdateInfo(eventId, toArray(ids));
        }
    }

    /**
     * Leaves the room at the room server (the other members see NO_CAMERA_VIDEO / NO_AUDIO and EXIT
     * of this endpoint). reportExit: whether this room's own listener gets onExitRoomComplete.
     */
    void leave(final boolean reportExit) {
        boolean wasIn = !mLeft;
        mLeft = true;
        mEntered = false;
        mSelf.setHasCameraVideo(false);
        mSelf.setHasAudio(false);
        mMembers.clear();
        if (wasIn) {
            JSONObject body = new JSONObject();
            body.put("room", mParam.relationId);
            TIMAvSession.call("av_exit", body, 15000, null);
        }
        if (reportExit) {
            AVContext.postToMain(new Runnable() {
                @Override
                public void run() {
                    mListener.onExitRoomComplete();
                }
            });
        }
    }

    /**
     * Camera of this endpoint switched: told to the room server, so every member (self included)
     * gets HAS/NO_CAMERA_VIDEO.
     */
    void onLocalCameraChanged(boolean enabled) {
        if (!mEntered) {
            mSelf.setHasCameraVideo(enabled);
            return;
        }
        sendState("camera", enabled);
    }

    /**
     * Microphone of this endpoint switched: told to the room server, so every member (self
     * included) gets HAS/NO_AUDIO.
     */
    void onLocalAudioChanged(boolean enabled) {
        if (!mEntered) {
            mSelf.setHasAudio(enabled);
            return;
        }
        sendState("audio", enabled);
    }

    private void sendState(String what, boolean enabled) {
        JSONObject body = new JSONObject();
        body.put("room", mParam.relationId);
        body.put(what, enabled);
        TIMAvSession.call("av_state", body, 15000, null);
    }

    private static String[] toArray(List<String> ids) {
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Asks for the video of the first count identifiers. The stand-in carries no video, so the
     * request is granted for every id (the app's renderer shows the members' placeholders);
     * answered on the main looper with AV_OK, or AV_ERR_INVALID_ARGUMENT for a bad count.
     */
    public int requestViewList(String[] identifierList, AVView[] viewList, int count,
                               final RequestViewListCompleteCallback callback) {
        final int result;
        if (identifierList == null || viewList == null || count < 0
                || count > identifierList.length || count > viewList.length) {
            result = AVError.AV_ERR_INVALID_ARGUMENT;
        } else if (!mEntered) {
            result = AVError.AV_ERR_ROOM_NOT_EXIST;
        } else {
            result = AVError.AV_OK;
        }
        final String[] ids = identifierList;
        final AVView[] views = viewList;
        final int n = count;
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.OnComplete(ids, views, n, result, result == AVError.AV_OK ? "" : "request view failed");
                }
            }
        });
        return result;
    }
}
