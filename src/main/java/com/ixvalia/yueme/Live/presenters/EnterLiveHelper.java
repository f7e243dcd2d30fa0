/*
 * Takes the user into and out of a live room in two layers: an IM group whose id is the chat room
 * id, and an AV room numbered by play_id. startEnterRoom picks the path by id_status: the host
 * creates the group and falls back to joining it, while a viewer applies to join. Either path
 * calls enterAVRoom, which hands mRoomListener to the SDK, and the view learns the outcome through
 * enterRoomComplete. Leaving runs the reverse order: quit or dissolve the group, then exit the AV
 * room, reported through quiteRoomComplete. The flags isInChatRoom, isInAVRoom and isQuiting, the
 * video_ids list and QavsdkControl's room and remote-id list are the state that the listener,
 * closeVideo, quiteLive and onDestory all read and reset. Separate HttpAsyncTask calls tell the
 * server about start, end and viewer exit; the end call also broadcasts the live duration.
 */
package com.ixvalia.yueme.Live.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.presenters.viewinterface.EnterQuiteRoomView;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVError;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入、退出直播间：IM 聊天室（群 id 为 CurLiveInfo.getChatRoomId()）和 AV 房间（房间号为 play_id），
 * 以及开播、结束直播、观众退出时通知服务器。
 * 主播（id_status 0）创建聊天室后进入 AV 房间；观众（id_status 1）加入聊天室后进入 AV 房间。
 */
public class EnterLiveHelper extends Presenter {
    private static final String TAG = EnterLiveHelper.class.getSimpleName();
    /**
     * Group type passed to createGroup when the host opens the chat room.
     */
    private static final String CHAT_ROOM_TYPE = "AVChatRoom";

    private Context mContext;
    private EnterQuiteRoomView mStepInOutView;
    /**
     * Set once the group has been created or joined. quiteIMChatRoom only leaves when this is
     * true, and it clears the flag first, so a second call does nothing.
     */
    private boolean isInChatRoom = false;
    /**
     * True from a successful onEnterRoomComplete until exit or disconnect. It decides whether
     * quiteAVRoom and onDestory call exitRoom.
     */
    private boolean isInAVRoom = false;
    /**
     * Keeps quiteLive, onRoomDisconnect and onDestory from running the leave steps twice.
     * startEnterRoom resets it.
     */
    private boolean isQuiting = false;
    //已经收到摄像头画面的成员
    private ArrayList<String> video_ids = new ArrayList<>();
    //主播开始直播的时间（用于服务器没有返回时长时计算）
    private long liveStartTime = 0;

    public EnterLiveHelper(Context context, EnterQuiteRoomView view) {
        mContext = context;
        mStepInOutView = view;
    }

    /**
     * 进入房间：主播创建聊天室，观众加入聊天室，成功后进入 AV 房间
     */
    public void startEnterRoom() {
        // Cleared so that a helper reused for a new entry can quit again.
        isQuiting = false;
        if (MySelfInfo.getInstance().getId_status() == Constants.host) {
            createIMChatRoom();
        } else {
            joinIMChatRoom();
        }
    }

    /**
     * The group is created with the chat room id as its own id and is named after the current
     * nickname. No members are given at creation.
     */
    private void createIMChatRoom() {
        final String roomId = CurLiveInfo.getInstance().getChatRoomId();
        JWLog.e(TAG, "create chat room " + roomId);
        TIMGroupManager.getInstance().createGroup(CHAT_ROOM_TYPE, new ArrayList<String>(),
                CurLiveInfo.getInstance().getNickname() + "的直播间", roomId, new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        // Any error code takes this path, so a failed create ends with whatever
                        // joinIMChatRoom reports.
                        JWLog.e(TAG, "create chat room error " + code + " " + desc);
                        // 恢复直播时聊天室可能还在，直接加入
                        joinIMChatRoom();
                    }

                    @Override
                    public void onSuccess(String groupId) {
                        JWLog.e(TAG, "create chat room success " + groupId);
                        // Marked before the AV step, so a later quit also leaves the group even
                        // when entering the AV room fails.
                        isInChatRoom = true;
                        enterAVRoom();
                    }
                });
    }

    private void joinIMChatRoom() {
        final String roomId = CurLiveInfo.getInstance().getChatRoomId();
        JWLog.e(TAG, "join chat room " + roomId);
        // The join request carries APPLY_CHATROOM followed by the room id as its reason text.
        TIMGroupManager.getInstance().applyJoinGroup(roomId, Constants.APPLY_CHATROOM + roomId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                JWLog.e(TAG, "join chat room error " + code + " " + desc);
                // Already being a member counts as a successful join. Any other error ends the
                // entry without trying the AV room.
                if (code == Constants.IS_ALREADY_MEMBER) {
                    isInChatRoom = true;
                    enterAVRoom();
                } else {
                    T.s("进入直播间失败");
                    notifyEnterComplete(false);
                }
            }

            @Override
            public void onSuccess() {
                JWLog.e(TAG, "join chat room success");
                isInChatRoom = true;
                enterAVRoom();
            }
        });
    }

    private void enterAVRoom() {
        // A null view means onDestory has run, so the AV room is not entered and nothing is
        // reported.
        if (mStepInOutView == null) {
            return;
        }
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (avContext == null) {
            JWLog.e(TAG, "enter av room: no av context");
            T.s("进入直播间失败");
            notifyEnterComplete(false);
            return;
        }
        boolean isHost = MySelfInfo.getInstance().getId_status() == Constants.host;
        // The host gets host auth and role, may auto-create the room numbered by play_id, and uses
        // record-and-play audio. A viewer gets member auth and role and playback-only audio. The
        // mic starts disabled for both; LiveHelper.openCameraAndMic turns it on for the host
        // later. Semi-auto receive makes the SDK report cameras that are already on through
        // onSemiAutoRecvCameraVideo.
        AVRoomMulti.EnterParam param = new AVRoomMulti.EnterParam.Builder(CurLiveInfo.getInstance().getPlay_id())
                .auth(isHost ? Constants.HOST_AUTH : Constants.NORMAL_MEMBER_AUTH, null)
                .avControlRole(isHost ? Constants.HOST_ROLE : Constants.NORMAL_MEMBER_ROLE)
                .autoCreateRoom(isHost)
                .audioCategory(isHost ? AVRoomMulti.AUDIO_CATEGORY_MEDIA_PLAY_AND_RECORD : AVRoomMulti.AUDIO_CATEGORY_MEDIA_PLAYBACK)
                .videoRecvMode(AVRoomMulti.VIDEO_RECV_MODE_SEMI_AUTO_RECV_CAMERA_VIDEO)
                .isEnableMic(false)
                .isEnableSpeaker(true)
                .build();
        // The real outcome arrives in mRoomListener.onEnterRoomComplete. Only a non-OK return
        // value is treated as failure here.
        int ret = avContext.enterRoom(mRoomListener, param);
        JWLog.e(TAG, "enter av room " + CurLiveInfo.getInstance().getPlay_id() + " ret " + ret);
        if (ret != AVError.AV_OK) {
            T.s("进入直播间失败");
            notifyEnterComplete(false);
        }
    }

    private void notifyEnterComplete(boolean succ) {
        if (mStepInOutView != null) {
            // The role is passed along so the view can tell a host result from a viewer result.
            mStepInOutView.enterRoomComplete(MySelfInfo.getInstance().getId_status(), succ);
        }
    }

    private AVRoomMulti.EventListener mRoomListener = new AVRoomMulti.EventListener() {
        @Override
        protected void onEnterRoomComplete(int result) {
            JWLog.e(TAG, "onEnterRoomComplete " + result);
            if (result == AVError.AV_OK) {
                isInAVRoom = true;
                // Stores the room in QavsdkControl, where LiveHelper.requestViewList finds it
                // through getAvRoomMulti.
                QavsdkControl.getInstance().setAvRoomMulti(QavsdkControl.getInstance().getAVContext().getRoom());
                // Start time for getLocalDuration. notifyServerCreateRoom later overwrites it.
                liveStartTime = SystemClock.elapsedRealtime();
                notifyEnterComplete(true);
            } else {
                T.s("进入直播间失败");
                notifyEnterComplete(false);
            }
        }

        @Override
        protected void onExitRoomComplete() {
            JWLog.e(TAG, "onExitRoomComplete");
            // This is the normal end of quiteAVRoom's asynchronous path: state is cleared and
            // success is reported.
            isInAVRoom = false;
            video_ids.clear();
            QavsdkControl.getInstance().setAvRoomMulti(null);
            notifyQuitComplete(true);
        }

        @Override
        protected void onRoomDisconnect(int reason) {
            JWLog.e(TAG, "onRoomDisconnect " + reason);
            isInAVRoom = false;
            video_ids.clear();
            QavsdkControl.getInstance().setAvRoomMulti(null);
            // An unexpected drop also leaves the chat group unless a quit is already under way.
            // The quit is then reported as failed.
            if (!isQuiting) {
                isQuiting = true;
                quiteIMChatRoom();
            }
            notifyQuitComplete(false);
        }

        @Override
        protected void onEndpointsUpdateInfo(int eventid, String[] updateList) {
            JWLog.e(TAG, "onEndpointsUpdateInfo " + eventid + " " + Arrays.toString(updateList));
            // The view is null after onDestory, so events arriving during teardown are ignored.
            if (mStepInOutView == null || updateList == null) {
                return;
            }
            switch (eventid) {
                case AVRoomMulti.EVENT_ID_ENDPOINT_ENTER:
                    mStepInOutView.memberJoinLive(updateList);
                    break;
                case AVRoomMulti.EVENT_ID_ENDPOINT_EXIT:
                    // closeVideo runs before memberQuiteLive so the leaver's video is put away
                    // before the view updates its member list.
                    closeVideo(updateList);
                    mStepInOutView.memberQuiteLive(updateList);
                    break;
                // Only ids not yet in video_ids are broadcast. For example, with video_ids [a] and
                // update [a, b], the broadcast carries [b] and video_ids becomes [a, b].
                case AVRoomMulti.EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO: {
                    // 已经随进房收到的画面不再重复请求
                    ArrayList<String> ids = new ArrayList<>();
                    for (String id : updateList) {
                        if (!video_ids.contains(id)) {
                            video_ids.add(id);
                            ids.add(id);
                        }
                    }
                    if (!ids.isEmpty()) {
                        Intent intent = new Intent(Constants.ACTION_CAMERA_OPEN_IN_LIVE);
                        intent.putStringArrayListExtra("ids", ids);
                        mContext.sendBroadcast(intent);
                    }
                    break;
                }
                case AVRoomMulti.EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO:
                    closeVideo(updateList);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onSemiAutoRecvCameraVideo(String[] identifierList) {
            JWLog.e(TAG, "onSemiAutoRecvCameraVideo " + Arrays.toString(identifierList));
            if (mStepInOutView == null || identifierList == null) {
                return;
            }
            for (String id : identifierList) {
                if (!video_ids.contains(id)) {
                    video_ids.add(id);
                }
                if (!QavsdkControl.getInstance().getRemoteVideoIds().contains(id)) {
                    QavsdkControl.getInstance().getRemoteVideoIds().add(id);
                }
            }
            mStepInOutView.alreadyInLive(identifierList);
        }
    };

    /**
     * 成员关闭摄像头或离开房间：收起对应画面
     */
    private void closeVideo(String[] ids) {
        // The user id is turned into a string so it can be compared with SDK identifiers.
        String selfId = "" + MySelfInfo.getInstance().getUser_id();
        for (String id : ids) {
            if (!video_ids.remove(id)) {
                continue;
            }
            if (id.equals(selfId)) {
                QavsdkControl.getInstance().setLocalHasVideo(false, id);
            } else {
                QavsdkControl.getInstance().getRemoteVideoIds().remove(id);
                QavsdkControl.getInstance().setRemoteHasVideo(false, id, AVView.VIDEO_SRC_TYPE_CAMERA);
                int count = CurLiveInfo.getInstance().getCurrentRequestCount();
                if (count > 0) {
                    CurLiveInfo.getInstance().setCurrentRequestCount(count - 1);
                }
            }
        }
    }

    /**
     * 初始化视频画面层
     */
    public void initAvUILayer(View avView) {
        if (mContext != null && avView != null) {
            QavsdkControl.getInstance().initAvUILayer(mContext, avView);
        }
    }

    /**
     * 退出房间：离开聊天室（主播解散聊天室），再退出 AV 房间，完成后回调 quiteRoomComplete
     */
    public void quiteLive() {
        // A second call while a quit is running is only logged.
        if (isQuiting) {
            JWLog.e(TAG, "quiteLive: already quiting");
            return;
        }
        isQuiting = true;
        // The chat group is left first. The AV exit then supplies the quiteRoomComplete callback.
        quiteIMChatRoom();
        quiteAVRoom();
    }

    /**
     * The host dissolves the group and a viewer only quits it. Either result is only logged and
     * does not hold up the AV exit.
     */
    private void quiteIMChatRoom() {
        if (!isInChatRoom) {
            return;
        }
        // Cleared before the asynchronous call, so a repeat call is a no-op whatever the result.
        isInChatRoom = false;
        final String roomId = CurLiveInfo.getInstance().getChatRoomId();
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                JWLog.e(TAG, "quit chat room " + roomId + " error " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                JWLog.e(TAG, "quit chat room " + roomId + " success");
            }
        };
        if (MySelfInfo.getInstance().getId_status() == Constants.host) {
            TIMGroupManager.getInstance().deleteGroup(roomId, callBack);
        } else {
            TIMGroupManager.getInstance().quitGroup(roomId, callBack);
        }
    }

    private void quiteAVRoom() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        if (isInAVRoom && avContext != null) {
            int ret = avContext.exitRoom();
            JWLog.e(TAG, "exit av room ret " + ret);
            // On success, completion comes through onExitRoomComplete, so nothing is reported
            // here.
            if (ret == AVError.AV_OK) {
                // 结果在 onExitRoomComplete 中回调
                return;
            }
        }
        // This is reached when not in the room, when there is no context, or when exitRoom
        // refused. State is cleared and success is reported at once, so the view can still close.
        isInAVRoom = false;
        video_ids.clear();
        QavsdkControl.getInstance().setAvRoomMulti(null);
        notifyQuitComplete(true);
    }

    private void notifyQuitComplete(boolean succ) {
        if (mStepInOutView != null) {
            mStepInOutView.quiteRoomComplete(MySelfInfo.getInstance().getId_status(), succ, null);
        }
    }

    /**
     * 主播第一帧画面出来后通知服务器开始直播
     */
    public void notifyServerCreateRoom() {
        // play_name is sent only when set. A JSONException is logged and the request still goes
        // out with whatever was put.
        JSONObject obj = new JSONObject();
        try {
            obj.put("play_id", CurLiveInfo.getInstance().getPlay_id());
            if (CurLiveInfo.getInstance().getPlay_name() != null) {
                obj.put("play_name", CurLiveInfo.getInstance().getPlay_name());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Restarts the duration clock at the moment the server is told the live started, replacing
        // the value from room entry.
        liveStartTime = SystemClock.elapsedRealtime();
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JWLog.e(TAG, "notifyServerCreateRoom success");
            }

            @Override
            public void onFail(String error) {
                JWLog.e(TAG, "notifyServerCreateRoom fail " + error);
                T.s(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.START_LIVE, obj);
    }

    /**
     * 主播结束直播：通知服务器，然后带上直播时长（小时）发送 ACTION_LIVE_FINISH
     */
    public void notifyServerLiveEnd() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("play_id", CurLiveInfo.getInstance().getPlay_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                double duration = getLocalDuration();
                // The server's duration is used when present; optDouble falls back to the local
                // figure if the value is not a number. On failure the local figure is broadcast
                // anyway, so ACTION_LIVE_FINISH is sent on both paths.
                if (result instanceof JSONObject && ((JSONObject) result).has("duration")) {
                    duration = ((JSONObject) result).optDouble("duration", duration);
                }
                JWLog.e(TAG, "notifyServerLiveEnd success, duration = " + duration);
                sendLiveFinish(duration);
            }

            @Override
            public void onFail(String error) {
                JWLog.e(TAG, "notifyServerLiveEnd fail " + error);
                T.s(error);
                sendLiveFinish(getLocalDuration());
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.STOP_LIVE, obj);
    }

    /**
     * Returns elapsed hours since liveStartTime, or 0 if the clock never started. For example,
     * 5,400,000 ms gives 1.5.
     */
    private double getLocalDuration() {
        if (liveStartTime == 0) {
            return 0;
        }
        return (SystemClock.elapsedRealtime() - liveStartTime) / 3600000d;
    }

    private void sendLiveFinish(double duration) {
        // Without a context no ACTION_LIVE_FINISH is sent.
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(Constants.ACTION_LIVE_FINISH);
        intent.putExtra("duration", duration);
        mContext.sendBroadcast(intent);
    }

    /**
     * 观众退出直播间时通知服务器
     */
    public void notifyServerQuitLive() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("play_id", CurLiveInfo.getInstance().getPlay_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is only logged; the viewer's exit does not wait for it.
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                JWLog.e(TAG, "notifyServerQuitLive success");
            }

            @Override
            public void onFail(String error) {
                JWLog.e(TAG, "notifyServerQuitLive fail " + error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.QUIT_LIVE, obj);
    }

    /**
     * The view is nulled first so that later SDK callbacks reach nobody. exitRoom's result is
     * ignored, and the flags are forced off, because no completion will be reported to a view.
     */
    @Override
    public void onDestory() {
        // 界面销毁时仍在房间里（如被系统结束），直接退出，不再回调界面
        mStepInOutView = null;
        if (!isQuiting) {
            isQuiting = true;
            quiteIMChatRoom();
            AVContext avContext = QavsdkControl.getInstance().getAVContext();
            if (isInAVRoom && avContext != null) {
                avContext.exitRoom();
            }
        }
        isInAVRoom = false;
        video_ids.clear();
    }
}
