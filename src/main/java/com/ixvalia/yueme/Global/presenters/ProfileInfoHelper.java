/*
 * Reads and updates the signed-in user's own IM profile through TIMFriendshipManager. getMyProfile
 * posts its result to the main thread for the ProfileView, with null standing for failure. The
 * nickname and head icon setters report nothing back and only log through LogCallBack.
 */
package com.ixvalia.yueme.Global.presenters;

import android.os.Handler;
import android.os.Looper;

import com.ixvalia.yueme.Global.presenters.interfaceview.ProfileView;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

/**
 * 用户资料
 */
public class ProfileInfoHelper {
    private static final String TAG = ProfileInfoHelper.class.getSimpleName();

    private ProfileView view;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ProfileInfoHelper(ProfileView view) {
        this.view = view;
    }

    /**
     * 获取自己的资料，结果交给view.updateProfileInfo；失败时为null
     */
    public void getMyProfile() {
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
                JWLog.e(TAG, "getSelfProfile error: " + code + " " + desc);
                deliver(null);
            }

            @Override
            public void onSuccess(TIMUserProfile profile) {
                deliver(profile);
            }
        });
    }

    /**
     * Posting to the main looper lets the view update its widgets. The null check lets a helper
     * built with a null view drop results.
     */
    private void deliver(final TIMUserProfile profile) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.updateProfileInfo(profile);
                }
            }
        });
    }

    /**
     * 设置自己的昵称
     */
    public void setMyNickName(String name) {
        TIMFriendshipManager.getInstance().setNickName(name, new LogCallBack("setNickName"));
    }

    /**
     * 设置自己的头像
     */
    public void setHeadIcon(String url) {
        TIMFriendshipManager.getInstance().setFaceUrl(url, new LogCallBack("setFaceUrl"));
    }

    /**
     * Shared by both setters. name only labels the log line, so callers cannot tell whether the
     * change took effect.
     */
    private static class LogCallBack implements TIMCallBack {
        private String name;

        LogCallBack(String name) {
            this.name = name;
        }

        @Override
        public void onError(int code, String desc) {
            JWLog.e(TAG, name + " error: " + code + " " + desc);
        }

        @Override
        public void onSuccess() {
            JWLog.e(TAG, name + " success");
        }
    }
}
