/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVRoomMulti). This is NOT the vendor SDK:
 * no media is exchanged. A room is a list of the endpoints of this process that entered the same
 * room id; enter/exit and camera/audio changes of one endpoint are reported to every member
 * (itself included, as the SDK does) through EventListener.onEndpointsUpdateInfo on the main looper.
 */
package com.tencent.av.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVRoomMulti {

    /* onEndpointsUpdateInfo event ids */
    public static final int EVENT_ID_NONE = 0;
    public static final int EVENT_ID_ENDPOINT_ENTER = 1;
    public static final int EVENT_ID_ENDPOINT_EXIT = 2;
    public static final int EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO = 3;
    public static final int EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO = 4;
    public static final int EVENT_ID_ENDPOINT_HAS_AUDIO = 5;
    public static final int EVENT_ID_ENDPOINT_NO_AUDIO = 6;
    public static final int EVENT_ID_ENDPOINT_HAS_SCREEN_VIDEO = 7;
    public static final int EVENT_ID_ENDPOINT_NO_SCREEN_VIDEO = 8;

    /* authority bits (EnterParam.authBits) */
    public static final long AUTH_BITS_DEFAULT = -1;
    public static final long AUTH_BITS_CREATE_ROOM = 0x00000001;
    public static final long AUTH_BITS_JOIN_ROOM = 0x00000002;
    public static final long AUTH_BITS_SEND_AUDIO = 0x00000004;
    public static final long AUTH_BITS_RECV_AUDIO = 0x00000008;
    public static final long AUTH_BITS_SEND_VIDEO = 0x00000010;
    public static final long AUTH_BITS_RECV_VIDEO = 0x00000020;
    public static final long AUTH_BITS_SEND_SUB = 0x00000040;
    public static final long AUTH_BITS_RECV_SUB = 0x00000080;

    /* video receive modes (EnterParam.videoRecvMode) */
    public static final int VIDEO_RECV_MODE_MANUAL = 0;
    public static final int VIDEO_RECV_MODE_SEMI_AUTO_RECV_CAMERA_VIDEO = 1;

    /* audio categories (EnterParam.audioCategory) */
    public static final int AUDIO_CATEGORY_VOICECHAT = 0;
    public static final int AUDIO_CATEGORY_MEDIA_PLAY_AND_RECORD = 1;
    public static final int AUDIO_CATEGORY_MEDIA_PLAYBACK = 2;

    /**
     * Room events. Override the ones needed; the two-argument forms of onEnterRoomComplete and
     * onRoomDisconnect hand on to the one-argument forms unless overridden.
     */
    public static class EventListener {
        protected void onEnterRoomComplete(int result, String errInfo) {
            onEnterRoomComplete(result);
        }

        protected void onEnterRoomComplete(int result) {
        }

        protected void onExitRoomComplete() {
        }

        protected void onRoomDisconnect(int reason, String errInfo) {
            onRoomDisconnect(reason);
        }

        protected void onRoomDisconnect(int reason) {
        }

        protected void onEndpointsUpdateInfo(int eventid, String[] updateList) {
        }

        protected void onPrivilegeDiffNotify(int privilege) {
        }

        protected void onSemiAutoRecvCameraVideo(String[] identifierList) {
        }

        protected void onCameraSettingNotify(int width, int height, int fps) {
        }

        protected void onRecvCustomData(AVCustomData data, String identifier) {
        }
    }

    /**
     * Custom data sent between room members (type of onRecvCustomData).
     */
    public static class AVCustomData {
        private final byte[] data;

        public AVCustomData(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * Parameters of AVContext.enterRoom: fields, or built with EnterParam.Builder.
     */
    public static class EnterParam {
        public int relationId;
        public long authBits = AUTH_BITS_DEFAULT;
        public byte[] authBuffer;
        public String avControlRole = "";
        public boolean autoCreateRoom = true;
        public int audioCategory = AUDIO_CATEGORY_VOICECHAT;
        public int videoRecvMode = VIDEO_RECV_MODE_MANUAL;
        public boolean isEnableMic;
        public boolean isEnableSpeaker = true;

        public EnterParam() {
        }

        public static class Builder {
            private final EnterParam param = new EnterParam();

            public Builder(int relationId) {
                param.relationId = relationId;
            }

            public Builder auth(long authBits, byte[] authBuffer) {
                param.authBits = authBits;
                param.authBuffer = authBuffer;
                return this;
            }

            public Builder avControlRole(String role) {
                param.avControlRole = role;
                return this;
            }

            public Builder autoCreateRoom(boolean autoCreate) {
                param.autoCreateRoom = autoCreate;
                return this;
            }

            public Builder audioCategory(int category) {
                param.audioCategory = category;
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

    /**
     * Answer of cancelAllView.
     */
    public static class CancelAllViewCompleteCallback {
        protected void OnComplete(int result) {
        }
    }

    /* members of each room id in this process */
    private static final Map<Integer, List<AVRoomMulti>> ROOMS = new HashMap<Integer, List<AVRoomMulti>>();

    private final EventListener mListener;
    private final EnterParam mParam;
    private final AVEndpoint mSelf;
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
     * Joins the room: onEnterRoomComplete(AV_OK), then ENTER (and HAS_CAMERA_VIDEO / HAS_AUDIO)
     * for the members present, self included; the members present see this endpoint enter.
     */
    void enter() {
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (mLeft) {
                    return;
                }
                List<AVRoomMulti> others;
                synchronized (ROOMS) {
                    List<AVRoomMulti> members = ROOMS.get(mParam.relationId);
                    if (members == null) {
                        members = new ArrayList<AVRoomMulti>();
                        ROOMS.put(mParam.relationId, members);
                    }
                    others = new ArrayList<AVRoomMulti>(members);
                    members.add(AVRoomMulti.this);
                    mEntered = true;
                }
                mListener.onEnterRoomComplete(AVError.AV_OK, "");

                List<String> present = new ArrayList<String>();
                List<String> withCamera = new ArrayList<String>();
                List<String> withAudio = new ArrayList<String>();
                for (AVRoomMulti other : others) {
                    AVEndpoint endpoint = other.mSelf;
                    present.add(endpoint.getId());
                    if (endpoint.hasCameraVideo()) {
                        withCamera.add(endpoint.getId());
                    }
                    if (endpoint.hasAudio()) {
                        withAudio.add(endpoint.getId());
                    }
                }
                if (!withCamera.isEmpty() && mParam.videoRecvMode == VIDEO_RECV_MODE_SEMI_AUTO_RECV_CAMERA_VIDEO) {
                    mListener.onSemiAutoRecvCameraVideo(toArray(withCamera));
                }
                present.add(mSelf.getId());
                if (mSelf.hasCameraVideo()) {
                    withCamera.add(mSelf.getId());
                }
                if (mSelf.hasAudio()) {
                    withAudio.add(mSelf.getId());
                }
                mListener.onEndpointsUpdateInfo(EVENT_ID_ENDPOINT_ENTER, toArray(present));
                if (!withCamera.isEmpty()) {
                    mListener.onEndpointsUpdateInfo(EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO, toArray(withCamera));
                }
                if (!withAudio.isEmpty()) {
                    mListener.onEndpointsUpdateInfo(EVENT_ID_ENDPOINT_HAS_AUDIO, toArray(withAudio));
                }
                for (AVRoomMulti other : others) {
                    other.notifyEndpoints(EVENT_ID_ENDPOINT_ENTER, mSelf.getId());
                    if (mSelf.hasCameraVideo()) {
                        other.notifyEndpoints(EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO, mSelf.getId());
                        if (other.mParam.videoRecvMode == VIDEO_RECV_MODE_SEMI_AUTO_RECV_CAMERA_VIDEO) {
                            other.notifySemiAuto(mSelf.getId());
                        }
                    }
                    if (mSelf.hasAudio()) {
                        other.notifyEndpoints(EVENT_ID_ENDPOINT_HAS_AUDIO, mSelf.getId());
                    }
                }
            }
        });
    }

    /**
     * Leaves the room; the other members see NO_CAMERA_VIDEO / NO_AUDIO and EXIT of this
     * endpoint. reportExit: whether this room's own listener gets onExitRoomComplete.
     */
    void leave(final boolean reportExit) {
        mLeft = true;
        List<AVRoomMulti> others = new ArrayList<AVRoomMulti>();
        synchronized (ROOMS) {
            List<AVRoomMulti> members = ROOMS.get(mParam.relationId);
            if (members != null && members.remove(this)) {
                others.addAll(members);
                if (members.isEmpty()) {
                    ROOMS.remove(mParam.relationId);
                }
            }
        }
        final boolean hadCamera = mSelf.hasCameraVideo();
        final boolean hadAudio = mSelf.hasAudio();
        mSelf.setHasCameraVideo(false);
        mSelf.setHasAudio(false);
        mEntered = false;
        for (AVRoomMulti other : others) {
            if (hadCamera) {
                other.notifyEndpoints(EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO, mSelf.getId());
            }
            if (hadAudio) {
                other.notifyEndpoints(EVENT_ID_ENDPOINT_NO_AUDIO, mSelf.getId());
            }
            other.notifyEndpoints(EVENT_ID_ENDPOINT_EXIT, mSelf.getId());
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

    boolean isEntered() {
        return mEntered;
    }

    /**
     * Camera of this endpoint switched: every member (self included) gets HAS/NO_CAMERA_VIDEO;
     * self also gets onCameraSettingNotify with the capture format when the camera comes on.
     */
    void onLocalCameraChanged(boolean enabled, int width, int height, int fps) {
        if (!mEntered) {
            mSelf.setHasCameraVideo(enabled);
            return;
        }
        if (mSelf.hasCameraVideo() == enabled) {
            return;
        }
        mSelf.setHasCameraVideo(enabled);
        int event = enabled ? EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO : EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO;
        for (AVRoomMulti member : members()) {
            member.notifyEndpoints(event, mSelf.getId());
            if (member != this && enabled && member.mParam.videoRecvMode == VIDEO_RECV_MODE_SEMI_AUTO_RECV_CAMERA_VIDEO) {
                member.notifySemiAuto(mSelf.getId());
            }
        }
        if (enabled) {
            final int w = width;
            final int h = height;
            final int f = fps;
            AVContext.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (mEntered) {
                        mListener.onCameraSettingNotify(w, h, f);
                    }
                }
            });
        }
    }

    /**
     * Microphone of this endpoint switched: every member (self included) gets HAS/NO_AUDIO.
     */
    void onLocalAudioChanged(boolean enabled) {
        if (!mEntered) {
            mSelf.setHasAudio(enabled);
            return;
        }
        if (mSelf.hasAudio() == enabled) {
            return;
        }
        mSelf.setHasAudio(enabled);
        int event = enabled ? EVENT_ID_ENDPOINT_HAS_AUDIO : EVENT_ID_ENDPOINT_NO_AUDIO;
        for (AVRoomMulti member : members()) {
            member.notifyEndpoints(event, mSelf.getId());
        }
    }

    private List<AVRoomMulti> members() {
        synchronized (ROOMS) {
            List<AVRoomMulti> members = ROOMS.get(mParam.relationId);
            return members == null ? new ArrayList<AVRoomMulti>() : new ArrayList<AVRoomMulti>(members);
        }
    }

    private void notifyEndpoints(final int eventId, final String id) {
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (mEntered) {
                    mListener.onEndpointsUpdateInfo(eventId, new String[]{id});
                }
            }
        });
    }

    private void notifySemiAuto(final String id) {
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (mEntered) {
                    mListener.onSemiAutoRecvCameraVideo(new String[]{id});
                }
            }
        });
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

    /**
     * Drops every requested view; answered on the main looper.
     */
    public int cancelAllView(final CancelAllViewCompleteCallback callback) {
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.OnComplete(AVError.AV_OK);
                }
            }
        });
        return AVError.AV_OK;
    }

    /**
     * A member of the room by identifier (self included); null when not in the room.
     */
    public AVEndpoint getEndpointById(String identifier) {
        if (identifier == null) {
            return null;
        }
        for (AVRoomMulti member : members()) {
            if (identifier.equals(member.mSelf.getId())) {
                return member.mSelf;
            }
        }
        return null;
    }

    /**
     * The members of the room (self included).
     */
    public List<AVEndpoint> getEndpointList() {
        List<AVEndpoint> list = new ArrayList<AVEndpoint>();
        for (AVRoomMulti member : members()) {
            list.add(member.mSelf);
        }
        return list;
    }

    public int getRoomId() {
        return mParam.relationId;
    }
}
