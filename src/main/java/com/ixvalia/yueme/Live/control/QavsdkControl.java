/*
 * Process-wide entry point for the AV SDK. It is a lazily created singleton that forwards config
 * and context start and stop to one AvContextControl. It forwards screen calls such as resume,
 * pause, mirror, rotation and video layout to an AVUIControl, which exists only between onCreate
 * or initAvUILayer and onDestroy. initQavsdk must be called before the first getInstance, because
 * the constructor takes the static context at that moment. UI calls are dropped when no
 * AVUIControl exists. The class also holds the current multi-user room, a list of remote video ids
 * and a starting flag that callers set.
 */
package com.ixvalia.yueme.Live.control;

import android.content.Context;
import android.view.View;

import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.R;

import java.util.ArrayList;

/*
 * QavSdk 控制入口管理类
 */
public class QavsdkControl {
    private final static String TAG = "QavsdkControl";
    private static QavsdkControl instance = null;
    private AvContextControl mAVContextControl = null;
    private AVUIControl mAVUIControl = null;
    private static Context mContext;

    private ArrayList<String> remoteVideoIds = new ArrayList<String>();
    /**
     * Static, so the room reference outlives onDestroy and is shared by any instance.
     */
    private static AVRoomMulti avRoomMulti;
    private boolean isStartingAvContext;

    private QavsdkControl(Context context) {
        mAVContextControl = new AvContextControl(context);
        JWLog.e(TAG, "WL_DEBUG QavsdkControl");
    }

    /**
     * Creates the instance on the first call with no locking and reuses it afterwards.
     */
    public static QavsdkControl getInstance() {
        if (instance == null) {
            instance = new QavsdkControl(mContext);
        }
        return instance;
    }

    public static void initQavsdk(Context context) {
        mContext = context;
    }

    public int startContext() {
        JWLog.e(TAG, "initAVSDKStep : mAVContextControl " + mAVContextControl);
        // Gives Constants.DEMO_ERROR_NULL_POINTER without a context control, otherwise 0 for a
        // requested start or 1 for an existing context.
        return mAVContextControl == null ? Constants.DEMO_ERROR_NULL_POINTER : mAVContextControl.startContext();
    }

    public void setAvConfig(int sdkAppId, String accountType, String identifier, String userSig) {
        if (null != mAVContextControl)
            mAVContextControl.setAVConfig(sdkAppId, accountType, identifier, userSig);
    }

    public void stopContext() {
        if (mAVContextControl != null) {
            mAVContextControl.stopContext();
        }
    }

    public boolean hasAVContext() {
        return mAVContextControl == null ? false : mAVContextControl.hasAVContext();
    }

    public String getSelfIdentifier() {
        return mAVContextControl == null ? null : mAVContextControl.getSelfIdentifier();
    }

    public void setMirror(boolean isMirror) {
        // The identifier is read through the singleton, which is this same object once it has been
        // created.
        JWLog.e(TAG, "setMirror SelfIdentifier:" + QavsdkControl.getInstance().getSelfIdentifier() + "/" + isMirror);
        if (mAVUIControl != null)
            mAVUIControl.setMirror(isMirror, QavsdkControl.getInstance().getSelfIdentifier());
    }

    public AVContext getAVContext() {
        return mAVContextControl == null ? null : mAVContextControl.getAVContext();
    }

    public void initAvUILayer(Context context, View view) {
        JWLog.e(TAG, "start initAVUILayer");
        mAVUIControl = new AVUIControl(context, view);
    }

    public void onCreate(Context context, View contentView) {
        // Looks up the video layer view inside contentView and replaces any earlier AVUIControl
        // reference.
        mAVUIControl = new AVUIControl(context, contentView.findViewById(R.id.av_video_layer_ui));
    }

    public void onResume() {
        if (mAVUIControl != null) {
            mAVUIControl.onResume();
        }
    }

    public void onPause() {
        if (mAVUIControl != null) {
            mAVUIControl.onPause();
        }
    }

    public void onDestroy() {
        if (mAVUIControl != null) {
            mAVUIControl.onDestroy();
            // Cleared so later UI calls become no-ops until onCreate or initAvUILayer runs again.
            mAVUIControl = null;
        }
    }

    public void setLocalHasVideo(boolean isLocalHasVideo, String selfId) {
        // The middle argument is always passed as false here.
        if (mAVUIControl != null)
            mAVUIControl.setLocalHasVideo(isLocalHasVideo, false, selfId);
    }

    public void setRemoteHasVideo(boolean hasVideo, String id, int sourceType) {
        JWLog.e("QavsdkControl", "setRemoteHasVideo : " + id);
        if (mAVUIControl != null) {
            mAVUIControl.setSmallVideoViewLayout(hasVideo, id, sourceType);
        }
    }

    public void setSelfId(String key) {

        if (mAVUIControl != null) {
            mAVUIControl.setSelfId(key);

        }
    }


    public ArrayList<String> getRemoteVideoIds() {
        // Returns the live list rather than a copy, so changes by callers show here and
        // clearVideoMembers empties that same list.
        return remoteVideoIds;
    }

    public void clearVideoMembers() {
        remoteVideoIds.clear();
    }

    public void setAvRoomMulti(AVRoomMulti avRoomMulti) {
        QavsdkControl.avRoomMulti = avRoomMulti;
    }

    public AVRoomMulti getAvRoomMulti() {
        return avRoomMulti;
    }

    public boolean isStartingAvContext() {
        return isStartingAvContext;
    }

    /**
     * Only stores the flag; nothing in this class sets or reads it besides this accessor pair.
     */
    public void setIsStartingAvContext(boolean isStartingAvContext) {
        this.isStartingAvContext = isStartingAvContext;
    }

    public void setRotation(int rotation) {
        if (mAVUIControl != null) {
            mAVUIControl.setRotation(rotation);
        }
    }

    public String getAudioQualityTips() {

        String qualityTips = "";
        // Yields an empty string when no AV context exists, otherwise the SDK's audio quality
        // text.
        if (QavsdkControl.getInstance() != null && QavsdkControl.getInstance().getAVContext() != null) {
            AVAudioCtrl avAudioCtrl = QavsdkControl.getInstance().getAVContext().getAudioCtrl();
            qualityTips = avAudioCtrl.getQualityTips();
        }

        return qualityTips;
    }

    public String getVideoQualityTips() {

        String qualityTips = "";

        // Same fallback as the audio tips: an empty string unless a context exists.
        if (QavsdkControl.getInstance() != null && QavsdkControl.getInstance().getAVContext() != null) {
            AVVideoCtrl avVideoCtrl = QavsdkControl.getInstance().getAVContext().getVideoCtrl();
            qualityTips = avVideoCtrl.getQualityTips();
        }
        return qualityTips;
    }
}
