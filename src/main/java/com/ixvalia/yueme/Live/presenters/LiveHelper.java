/*
 * Controls the media side of a live room and its group chat. Camera, mic and flash actions go
 * through the AVContext that QavsdkControl holds, and each action is skipped when there is no
 * context. requestViewList adds members to QavsdkControl's remote id list and asks the room for
 * their camera views. Group messages are custom elements holding UTF-8 JSON under CMD_KEY and
 * CMD_PARAM, or plain text. Incoming ones pass through mMsgListener, which is registered by
 * initTIMListener, is filtered to this group, skips your own messages, and is passed to LiveView.
 * The quit path is perpareQuitRoom, then readyToQuit, then onDestory; the isQuiting flag keeps the
 * camera from reopening and the steps from repeating.
 */
package com.ixvalia.yueme.Live.presenters;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.Live.presenters.viewinterface.LiveView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVError;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间控制：摄像头、麦克风、闪光灯，请求成员画面，以及直播间群消息的收发。
 * 群自定义消息的内容为 {"userAction": 命令, "actionParam": 参数}（命令见 Constants.AVIMCMD_*），
 * 收到的消息交给 LiveView 显示。
 */
public class LiveHelper extends Presenter {
    private static final String TAG = LiveHelper.class.getSimpleName();
    //敏感词的错误码
    private static final int ERR_DIRTY_WORDS = 80001;
    //被禁言的错误码
    private static final int ERR_SHUT_UP = 10017;

    private Context mContext;
    private LiveView mLiveView;
    /**
     * Conversation used for sending. It is built lazily by getGroupConversation if initTIMListener
     * has not run yet.
     */
    private TIMConversation mGroupConversation;
    /**
     * Incoming group messages are kept only when their peer equals this id.
     */
    private String mGroupId;
    /**
     * Ensures mMsgListener is added once and removed once.
     */
    private boolean isListening = false;

    /**
     * Starts true, so the first openCamera uses the front camera. The preview-change and switch
     * callbacks update it.
     */
    private boolean mIsFrontCamera = true;
    /**
     * Set only by the enable callback on success, and cleared at once when closing. switchCamera
     * and toggleFlashLight refuse to act while it is false.
     */
    private boolean mIsCameraOn = false;
    private boolean mIsMicOn = false;
    private boolean mIsFlashOn = false;
    //进入后台前摄像头是打开的，回到前台时重新打开
    private boolean mNeedReopenCamera = false;
    /**
     * Set by perpareQuitRoom. It blocks resume from reopening the camera and makes onDestory skip
     * closing devices that were already closed.
     */
    private boolean isQuiting = false;

    public LiveHelper(Context context, LiveView view) {
        mContext = context;
        mLiveView = view;
    }

    /**
     * Returns null when QavsdkControl has no AV context; every caller checks for that and does
     * nothing.
     */
    private AVVideoCtrl getVideoCtrl() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        return avContext == null ? null : avContext.getVideoCtrl();
    }

    private AVAudioCtrl getAudioCtrl() {
        AVContext avContext = QavsdkControl.getInstance().getAVContext();
        return avContext == null ? null : avContext.getAudioCtrl();
    }

    /**
     * 摄像头预览变化时（打开、切换），前置摄像头的本地画面做镜像
     */
    public void setCameraPreviewChangeCallback() {
        AVVideoCtrl videoCtrl = getVideoCtrl();
        if (videoCtrl == null) {
            return;
        }
        // Any preview change, such as opening or switching, refreshes the front flag and the
        // mirror setting from the camera id the SDK reports.
        videoCtrl.setCameraPreviewChangeCallback(new AVVideoCtrl.CameraPreviewChangeCallback() {
            @Override
            protected void onCameraPreviewChangeCallback(int cameraId) {
                JWLog.e(TAG, "onCameraPreviewChangeCallback " + cameraId);
                mIsFrontCamera = cameraId == AVVideoCtrl.FRONT_CAMERA;
                QavsdkControl.getInstance().setMirror(mIsFrontCamera);
            }
        });
    }

    /**
     * Reopens the camera only if pause closed it and no quit has started. For example, pause with
     * the camera on, then resume, opens it again once; a second resume does nothing.
     */
    public void resume() {
        if (mNeedReopenCamera && !isQuiting) {
            mNeedReopenCamera = false;
            openCamera();
        }
    }

    public void pause() {
        // When the camera is off, pause records nothing, so resume will not open it.
        if (mIsCameraOn) {
            mNeedReopenCamera = true;
            closeCamera();
        }
    }

    /**
     * 主播画面层准备好后打开摄像头和麦克风
     */
    public void openCameraAndMic() {
        openCamera();
        AVAudioCtrl audioCtrl = getAudioCtrl();
        if (audioCtrl != null) {
            // mIsMicOn takes enableMic's boolean return as the mic state.
            mIsMicOn = audioCtrl.enableMic(true);
        }
    }

    private void openCamera() {
        AVVideoCtrl videoCtrl = getVideoCtrl();
        if (videoCtrl == null) {
            return;
        }
        int camera = mIsFrontCamera ? AVVideoCtrl.FRONT_CAMERA : AVVideoCtrl.BACK_CAMERA;
        // The camera counts as on only after the callback reports success. A non-OK return from
        // enableCamera itself gives the toast immediately.
        int ret = videoCtrl.enableCamera(camera, true, new AVVideoCtrl.EnableCameraCompleteCallback() {
            @Override
            protected void onComplete(boolean enable, int result) {
                JWLog.e(TAG, "open camera " + enable + " result " + result);
                if (result == AVError.AV_OK) {
                    mIsCameraOn = enable;
                } else {
                    T.s("打开摄像头失败");
                }
            }
        });
        if (ret != AVError.AV_OK) {
            T.s("打开摄像头失败");
        }
    }

    private void closeCamera() {
        AVVideoCtrl videoCtrl = getVideoCtrl();
        // Torch state is dropped on every close, because the flash needs the camera.
        mIsFlashOn = false;
        if (videoCtrl == null || !mIsCameraOn) {
            mIsCameraOn = false;
            return;
        }
        // Cleared before the asynchronous close finishes, so a failed close still reads as off
        // here.
        mIsCameraOn = false;
        int camera = mIsFrontCamera ? AVVideoCtrl.FRONT_CAMERA : AVVideoCtrl.BACK_CAMERA;
        videoCtrl.enableCamera(camera, false, new AVVideoCtrl.EnableCameraCompleteCallback() {
            @Override
            protected void onComplete(boolean enable, int result) {
                JWLog.e(TAG, "close camera result " + result);
            }
        });
    }

    private void closeCameraAndMic() {
        // Cleared so that a resume after quitting cannot reopen the camera.
        mNeedReopenCamera = false;
        closeCamera();
        AVAudioCtrl audioCtrl = getAudioCtrl();
        if (audioCtrl != null && mIsMicOn) {
            audioCtrl.enableMic(false);
        }
        mIsMicOn = false;
    }

    /**
     * 前后摄像头切换；切到前置时闪光灯随之关闭
     */
    public void switchCamera() {
        AVVideoCtrl videoCtrl = getVideoCtrl();
        if (videoCtrl == null || !mIsCameraOn) {
            T.s("摄像头未打开");
            return;
        }
        // Asks for the camera opposite to the current one. The flag changes only in the callback,
        // once the switch succeeded.
        int target = mIsFrontCamera ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA;
        int ret = videoCtrl.switchCamera(target, new AVVideoCtrl.SwitchCameraCompleteCallback() {
            @Override
            protected void onComplete(int cameraId, int result) {
                JWLog.e(TAG, "switch camera " + cameraId + " result " + result);
                if (result != AVError.AV_OK) {
                    T.s("切换摄像头失败");
                    return;
                }
                mIsFrontCamera = cameraId == AVVideoCtrl.FRONT_CAMERA;
                QavsdkControl.getInstance().setMirror(mIsFrontCamera);
                // The front camera has no torch, so the flash flag is cleared and a broadcast
                // tells listeners the switch went to the front camera.
                if (mIsFrontCamera) {
                    mIsFlashOn = false;
                    sendBroadcast(new Intent("com.ixvalia.yueme.ACTION_SWITCH_FRONT_CAMERA"));
                }
            }
        });
        if (ret != AVError.AV_OK) {
            T.s("切换摄像头失败");
        }
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    /**
     * 后置摄像头的闪光灯开关
     */
    public void toggleFlashLight() {
        AVVideoCtrl videoCtrl = getVideoCtrl();
        if (videoCtrl == null || !mIsCameraOn) {
            T.s("摄像头未打开");
            return;
        }
        // If setParameters throws, for example when torch mode is not supported, the flag stays
        // unchanged. When getCamera returns null, the flag and broadcast still flip without
        // touching the hardware.
        boolean turnOn = !mIsFlashOn;
        Camera camera = videoCtrl.getCamera();
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(turnOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                JWLog.e(TAG, "toggleFlashLight " + e.getMessage());
                T.s("闪光灯不可用");
                return;
            }
        }
        mIsFlashOn = turnOn;
        sendBroadcast(new Intent(mIsFlashOn ? "com.ixvalia.yueme.ACTION_OPEN_FLASHLIGHT" : "com.ixvalia.yueme.ACTION_CLOSE_FLASHLIGHT"));
    }

    /**
     * 请求成员的画面（连同已请求的画面一起请求，最多 Constants.MAX_REQUEST_VIEW_COUNT 路），
     * 成功后在 LiveView 中显示
     */
    public void requestViewList(ArrayList<String> ids) {
        // Needs the room that EnterLiveHelper stored on entry.
        AVRoomMulti room = QavsdkControl.getInstance().getAvRoomMulti();
        if (room == null || ids == null || ids.isEmpty()) {
            JWLog.e(TAG, "requestViewList: no room or no ids");
            return;
        }
        String selfId = "" + MySelfInfo.getInstance().getUser_id();
        // New ids are appended to QavsdkControl's list, skipping your own id and duplicates. The
        // whole list is then re-requested, not only the new ids.
        ArrayList<String> alreadyIds = QavsdkControl.getInstance().getRemoteVideoIds();
        for (String id : ids) {
            if (!id.equals(selfId) && !alreadyIds.contains(id)) {
                alreadyIds.add(id);
            }
        }
        // For example, with [a, b] already requested, input [b, c] and a maximum of 4, the list
        // becomes [a, b, c] and all three are requested. With a maximum of 2, only a and b are
        // requested, while c stays in the list.
        int count = Math.min(alreadyIds.size(), Constants.MAX_REQUEST_VIEW_COUNT);
        if (count == 0) {
            return;
        }
        String[] identifierList = new String[count];
        AVView[] viewList = new AVView[count];
        for (int i = 0; i < count; i++) {
            identifierList[i] = alreadyIds.get(i);
            viewList[i] = new AVView();
            viewList[i].videoSrcType = AVView.VIDEO_SRC_TYPE_CAMERA;
            // The first member in the list gets the big view and the others get small ones.
            viewList[i].viewSizeType = i == 0 ? AVView.VIEW_SIZE_TYPE_BIG : AVView.VIEW_SIZE_TYPE_SMALL;
        }
        int ret = room.requestViewList(identifierList, viewList, count, new AVRoomMulti.RequestViewListCompleteCallback() {
            @Override
            protected void OnComplete(String[] identifierList, AVView[] viewList, int count, int result) {
                JWLog.e(TAG, "requestViewList complete " + result + " count " + count);
                // A failed request, or one finishing after onDestory, changes nothing on screen.
                if (result != AVError.AV_OK || mLiveView == null) {
                    return;
                }
                for (int i = 0; i < count; i++) {
                    mLiveView.showVideoView(false, identifierList[i]);
                }
            }
        });
        JWLog.e(TAG, "requestViewList ret " + ret);
    }

    /**
     * 开始接收直播间群消息
     */
    public void initTIMListener(String groupId) {
        // Calling this again replaces the conversation and group id but never adds a second
        // listener.
        mGroupId = groupId;
        mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId);
        if (!isListening) {
            TIMManager.getInstance().addMessageListener(mMsgListener);
            isListening = true;
        }
    }

    /**
     * Without initTIMListener, the chat room id from CurLiveInfo is used. mGroupId is set too, so
     * incoming filtering also works.
     */
    private TIMConversation getGroupConversation() {
        if (mGroupConversation == null) {
            mGroupId = CurLiveInfo.getInstance().getChatRoomId();
            mGroupConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mGroupId);
        }
        return mGroupConversation;
    }

    /**
     * 发送群自定义消息（进入、礼物、关注、禁言等），自己的界面由调用者刷新
     */
    public void sendGroupMessage(int cmd, String param) {
        sendGroupMessage(cmd, param, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                JWLog.e(TAG, "send group cmd error " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                JWLog.e(TAG, "send group cmd success");
            }
        });
    }

    /**
     * A null param is sent as "". A JSONException is logged and sending continues with the fields
     * already put. Encoding or addElement failures are reported through callBack with code -1 and
     * nothing is sent.
     */
    private void sendGroupMessage(int cmd, String param, TIMValueCallBack<TIMMessage> callBack) {
        JSONObject cmdJson = new JSONObject();
        try {
            cmdJson.put(Constants.CMD_KEY, cmd);
            cmdJson.put(Constants.CMD_PARAM, param == null ? "" : param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TIMCustomElem elem = new TIMCustomElem();
        try {
            elem.setData(cmdJson.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            callBack.onError(-1, e.getMessage());
            return;
        }
        elem.setDesc("");
        TIMMessage msg = new TIMMessage();
        if (msg.addElement(elem) != 0) {
            callBack.onError(-1, "add element fail");
            return;
        }
        JWLog.e(TAG, "send group cmd " + cmdJson);
        getGroupConversation().sendMessage(msg, callBack);
    }

    /**
     * 发送群文本消息，成功后显示在自己的消息列表中
     */
    public void sendGroupText(final TIMMessage msg) {
        // Sensitive-word and muted errors get their own toasts; any other code gets a generic one.
        getGroupConversation().sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                JWLog.e(TAG, "send group text error " + code + " " + desc);
                switch (code) {
                    case ERR_DIRTY_WORDS:
                        T.s(Constants.illegal_words_hint);
                        break;
                    case ERR_SHUT_UP:
                        T.s("您已被禁言");
                        break;
                    default:
                        T.s("消息发送失败");
                        break;
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if (mLiveView == null) {
                    return;
                }
                // Only text elements are echoed, under your own nickname and id. parseIMMessage
                // skips self-sent messages, so this is where your own lines appear.
                for (int i = 0; i < msg.getElementCount(); i++) {
                    TIMElem elem = msg.getElement(i);
                    if (elem != null && elem.getType() == TIMElemType.Text) {
                        mLiveView.refreshText(((TIMTextElem) elem).getText(),
                                MySelfInfo.getInstance().getNickname(), "" + MySelfInfo.getInstance().getUser_id());
                    }
                }
            }
        });
    }

    private TIMMessageListener mMsgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            parseIMMessage(list);
            // 其他监听者（会话列表等）照常收到
            return false;
        }
    };

    private void parseIMMessage(List<TIMMessage> list) {
        // Nothing is parsed before initTIMListener or getGroupConversation sets mGroupId, or after
        // onDestory nulls the view.
        if (mLiveView == null || list == null || mGroupId == null) {
            return;
        }
        for (TIMMessage msg : list) {
            TIMConversation conversation = msg.getConversation();
            // 只处理本直播间的群消息
            if (conversation == null || conversation.getType() != TIMConversationType.Group
                    || !mGroupId.equals(conversation.getPeer())) {
                continue;
            }
            // Your own messages are skipped; their effect is shown by sendGroupText or by whoever
            // sent the command.
            if (msg.isSelf()) {
                continue;
            }
            String sendId = msg.getSender();
            String nickname = "";
            String faceUrl = "";
            TIMUserProfile profile = msg.getSenderProfile();
            // A non-empty profile identifier replaces getSender. An empty nickname falls back to
            // that id, so a sender "u1" without a profile is shown as "u1".
            if (profile != null) {
                if (!TextUtils.isEmpty(profile.getIdentifier())) {
                    sendId = profile.getIdentifier();
                }
                nickname = profile.getNickName();
                faceUrl = profile.getFaceUrl();
            }
            if (TextUtils.isEmpty(nickname)) {
                nickname = sendId;
            }
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                if (elem == null) {
                    continue;
                }
                if (elem.getType() == TIMElemType.Custom) {
                    handleCustomMsg((TIMCustomElem) elem, sendId, nickname, faceUrl);
                } else if (elem.getType() == TIMElemType.Text) {
                    mLiveView.refreshText(((TIMTextElem) elem).getText(), nickname, sendId);
                }
                // The view can be released by a LiveView callback above, so the loop stops instead
                // of using it.
                if (mLiveView == null) {
                    return;
                }
            }
        }
    }

    /**
     * Data that is not valid UTF-8 JSON, or that lacks an integer CMD_KEY, is logged and dropped.
     * A missing param becomes "".
     */
    private void handleCustomMsg(TIMCustomElem elem, String identifier, String nickname, String faceUrl) {
        byte[] data = elem.getData();
        if (data == null) {
            return;
        }
        int action;
        String param;
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            action = json.getInt(Constants.CMD_KEY);
            param = json.optString(Constants.CMD_PARAM, "");
        } catch (JSONException | UnsupportedEncodingException e) {
            JWLog.e(TAG, "bad custom msg " + e.getMessage());
            return;
        }
        JWLog.e(TAG, "custom msg " + action + " from " + identifier + " param " + param);
        switch (action) {
            case Constants.AVIMCMD_EnterLive:
                mLiveView.memberJoin(identifier, nickname);
                break;
            case Constants.AVIMCMD_ExitLive:
                mLiveView.memberQuit(identifier, nickname);
                // A viewer (id_status 1) who sees the host's exit command broadcasts
                // ACTION_HOST_LEAVE. The sender id is compared with the host id turned into a
                // string.
                if (identifier.equals("" + CurLiveInfo.getInstance().getHost_id())
                        && MySelfInfo.getInstance().getId_status() == 1) {
                    sendBroadcast(new Intent(Constants.ACTION_HOST_LEAVE));
                }
                break;
            case Constants.AVIMCMD_Praise:
                mLiveView.refreshThumbUp();
                break;
            case Constants.AVIMCMD_Gift:
                mLiveView.receiveGift(identifier, nickname, faceUrl, param);
                break;
            case Constants.AVIMCMD_ATTENTION:
                mLiveView.attention(identifier, nickname);
                break;
            case Constants.AVIMCMD_BANNEDSPEAK:
                mLiveView.bannedSpeak(identifier, nickname, param);
                break;
            default:
                JWLog.e(TAG, "unhandled custom msg " + action);
                break;
        }
    }

    /**
     * 退出前的准备：关闭摄像头和麦克风；主动退出时先通知群成员，然后回调 readyToQuit
     */
    public void perpareQuitRoom(boolean bPurpose) {
        // Only the first call acts. This also marks quitting for resume and onDestory.
        if (isQuiting) {
            JWLog.e(TAG, "perpareQuitRoom: already quiting");
            return;
        }
        isQuiting = true;
        closeCameraAndMic();
        // On a deliberate quit, the exit command goes out first and readyToQuit waits for its
        // result, success or error. Otherwise readyToQuit is called at once.
        if (bPurpose) {
            sendGroupMessage(Constants.AVIMCMD_ExitLive, "", new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    JWLog.e(TAG, "send exit msg error " + code + " " + desc);
                    notifyReadyToQuit();
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    notifyReadyToQuit();
                }
            });
        } else {
            notifyReadyToQuit();
        }
    }

    private void notifyReadyToQuit() {
        if (mLiveView != null) {
            mLiveView.readyToQuit();
        }
    }

    /**
     * With a null context, broadcasts are dropped.
     */
    private void sendBroadcast(Intent intent) {
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void onDestory() {
        // The listener is removed so that messages stop reaching this helper. Devices are closed
        // here only if perpareQuitRoom did not already close them.
        if (isListening) {
            TIMManager.getInstance().removeMessageListener(mMsgListener);
            isListening = false;
        }
        if (!isQuiting) {
            closeCameraAndMic();
        }
        // Nulling the view makes pending callbacks return early. getGroupConversation would
        // rebuild the cleared conversation if it were needed again.
        mLiveView = null;
        mGroupConversation = null;
    }
}
