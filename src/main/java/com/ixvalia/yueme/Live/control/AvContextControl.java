/*
 * Manages one AV SDK context through its lifecycle. setAVConfig builds the start parameters,
 * startContext creates an instance and starts it asynchronously, and stopContext stops and
 * destroys it. Whether mAVContext is null doubles as the "has context" state: it is set when a
 * start is requested and cleared on stop or on a failed start callback. setAVConfig must run
 * before startContext, because start passes mConfig as it stands at that moment.
 */
package com.ixvalia.yueme.Live.control;

import android.content.Context;

import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVContext;
import com.tencent.openqq.IMSdkInt;
import com.ixvalia.yueme.Global.utils.JWLog;

/**
 * 初始化 AV 层
 */
public class AvContextControl {

    private final static String TAG = "AvContextControl";
    /**
     * True from the start request until mStartContextCompleteCallback runs.
     */
    private boolean mIsInStartContext = false;
    /**
     * Only true inside stopContext, since avDestory resets it before that method returns.
     */
    private boolean mIsInStopContext = false;
    private AVContext mAVContext = null;
    private AVContext.StartParam mConfig = null;
    private String mSelfIdentifier = "";
    private String mPeerIdentifier = "";
    private String mUserSig = "";
    private Context mContext;
    private boolean isStartContext = false;

    AvContextControl(Context context) {
        mContext = context;
    }

    /**
     * Returns 0 when a new context was requested and 1 when one already exists; 0 does not mean
     * the context has started, which is reported later through the callback.
     */
    int startContext() {
        int result = 0;
        if (!hasAVContext()) {
            //登录SDK
            JWLog.e(TAG, "initAVSDKStep : mAVContext == null. need to login");
            // Passes success as true, so the create-and-start branch runs whenever a Context was
            // given to the constructor.
            onAVSDKCreate(true, IMSdkInt.get().getTinyId(), 0);
        } else {
            JWLog.e(TAG, "initAVSDKStep : mAVContext != null. don't need to login");
            result = 1;
        }
        return result;
    }

    private void onAVSDKCreate(boolean suc, long tinyId, final int errorCode) {
        if (suc && mContext != null) {
            mAVContext = AVContext.createInstance(mContext, false);
            // The start outcome arrives through mStartContextCompleteCallback; ret is only logged.
            int ret = mAVContext.start(mConfig, mStartContextCompleteCallback);
            JWLog.e(TAG, "onAVSDKCreate ret " + ret);
            mIsInStartContext = true;
        } else {
            mStartContextCompleteCallback.onComplete(errorCode, "");
        }
    }

    public void setAVConfig(int sdkAppId, String accountType, String identifier, String userSig) {
        mConfig = new AVContext.StartParam();
        mConfig.sdkAppId = sdkAppId;
        mConfig.accountType = accountType;
        // The third-party app id is the decimal text of sdkAppId, e.g. 1400000 becomes "1400000".
        mConfig.appIdAt3rd = Integer.toString(sdkAppId);
        mConfig.identifier = identifier;
        mUserSig = userSig;
        mSelfIdentifier = identifier;
    }

    //停止context
    void stopContext() {
        // Does nothing when no context exists.
        if (hasAVContext()) {
            JWLog.e(TAG, "WL_DEBUG stopContext");
            mAVContext.stop();
            mIsInStopContext = true;
            // Destroys right after stop instead of waiting for a callback, clearing the reference
            // so hasAVContext is false afterwards.
            avDestory(true);
        }
    }

    //重置状态
    private void avDestory(boolean isSuccess) {
        JWLog.e(TAG, "AVDestory");
        // Requires mAVContext to be non-null; the shown caller checks hasAVContext first.
        mAVContext.destroy();
        mAVContext = null;
        mIsInStopContext = false;
        isStartContext = false;
    }

    /**
     * A result of 0 only marks the context as started. Any other result destroys the context and
     * drops the reference, so hasAVContext turns false and the next startContext creates a new
     * instance.
     */
    private AVCallback mStartContextCompleteCallback = new AVCallback() {
        @Override
        public void onComplete(int result, String message) {
            mIsInStartContext = false;
            JWLog.e(TAG, "WL_DEBUG mStartContextCompleteCallback.OnComplete result = " + result);
            if (result == 0) {
                isStartContext = true;
            } else {
                if (mAVContext != null) {
                    mAVContext.destroy();
                }
                mAVContext = null;
                JWLog.e(TAG, "WL_DEBUG mStartContextCompleteCallback mAVContext is null");
            }
        }
    };

    boolean getIsInStartContext() {
        return mIsInStartContext;
    }

    boolean getIsInStopContext() {
        return mIsInStopContext;
    }

    boolean setIsInStopContext(boolean isInStopContext) {
        mIsInStopContext = isInStopContext;
        return isInStopContext;
    }

    boolean hasAVContext() {
        return mAVContext != null;
    }

    AVContext getAVContext() {
        return mAVContext;
    }

    public String getSelfIdentifier() {
        return mSelfIdentifier;
    }
}
