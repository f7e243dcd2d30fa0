/*
 * Manages the placeholder video tiles of a live room inside the given layer. It creates a fixed
 * array of tiles up front, then maps member ids to slots as local and remote video starts and
 * stops. Each display call first looks for the id's current slot, then for an idle one, and fills
 * slot 0 before the small slots when slot 0 is free. Closing the big tile promotes the first
 * showing small tile into it, and the mirror and rotation state is applied again on every show.
 * After onDestroy, or when the layer is not a ViewGroup, mLayer is null and the display calls
 * return without effect.
 */
package com.ixvalia.yueme.Live.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.JWLog;

/**
 * 视频画面层：在 av_video_layer_ui 中为每一路画面放一个画面视图。
 * 第 0 路铺满整个画面层（大画面），其余几路是右侧的小画面。
 * AV 层不提供画面数据，每一路只显示一块底色和成员 id。
 * 画面层准备好后发送 ACTION_SURFACE_CREATED；远端画面第一次显示时发送 ACTION_REQUEST_VIEW_SUCCESS。
 */
class AVUIControl {
    private static final String TAG = "AVUIControl";
    /**
     * Fixed number of slots: index 0 is the big tile and index 1 upward are small tiles stacked
     * down the right side.
     */
    private static final int MAX_VIEW = Constants.VIDEO_VIEW_MAX;
    private static final int SMALL_WIDTH_DP = 90;
    private static final int SMALL_HEIGHT_DP = 160;
    private static final int SMALL_MARGIN_DP = 8;
    private static final int SMALL_TOP_DP = 100;

    private Context mContext;
    private ViewGroup mLayer;
    private FrameLayout mRenderRoot;
    /**
     * Entries stay null when the constructor returns early, which is why the lookups check for
     * null.
     */
    private VideoView[] mViews = new VideoView[MAX_VIEW];
    /**
     * Empty means the own id is not known yet, and setMirror then accepts any identifier.
     */
    private String mSelfId = "";
    /**
     * Kept in 0..359 by setRotation and applied to a tile each time it is shown.
     */
    private int mRotation = 0;
    /**
     * Remembered so that a local tile shown later picks up the current mirror setting.
     */
    private boolean mLocalMirror = false;
    /**
     * Makes the surface-created broadcast go out at most once; mDestroyed suppresses it when
     * teardown ran before the posted callback.
     */
    private boolean mSurfaceCreated = false;
    private boolean mDestroyed = false;

    /**
     * 一路画面：外层容器、显示画面的底色视图（镜像与旋转作用在它上面）和 id 文字。
     */
    private class VideoView {
        FrameLayout container;
        View picture;
        TextView label;
        String identifier;
        boolean isLocal;
        boolean isShowing;

        /**
         * Builds the tile detached and hidden; the outer constructor adds it to the render root
         * with layout params for its slot.
         */
        VideoView(int index) {
            container = new FrameLayout(mContext);
            picture = new View(mContext);
            picture.setBackgroundColor(index == 0 ? Color.rgb(40, 40, 40) : Color.rgb(64, 64, 64));
            container.addView(picture, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            label = new TextView(mContext);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == 0 ? 14 : 11);
            label.setGravity(Gravity.CENTER);
            container.addView(label, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            container.setVisibility(View.GONE);
        }

        /**
         * Overwrites whatever the slot held; only the picture gets scaleX -1, so the id text stays
         * readable when the tile is mirrored.
         */
        void show(String id, boolean local) {
            identifier = id;
            isLocal = local;
            isShowing = true;
            label.setText((local ? "本地画面 " : "画面 ") + id);
            picture.setScaleX(local && mLocalMirror ? -1f : 1f);
            picture.setRotation(mRotation);
            container.setVisibility(View.VISIBLE);
        }

        /**
         * Clearing identifier and isShowing makes the slot idle for getIdleViewIndex and unmatched
         * by getViewIndexById.
         */
        void close() {
            identifier = null;
            isLocal = false;
            isShowing = false;
            label.setText("");
            container.setVisibility(View.GONE);
        }
    }

    AVUIControl(Context context, View videoLayer) {
        mContext = context;
        // Returning here leaves mLayer and every slot null, so later display calls do nothing.
        if (!(videoLayer instanceof ViewGroup)) {
            JWLog.e(TAG, "av_video_layer_ui is not a ViewGroup, no video layer");
            return;
        }
        mLayer = (ViewGroup) videoLayer;
        mRenderRoot = new FrameLayout(context);
        mLayer.addView(mRenderRoot, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int small = 0;
        for (int i = 0; i < MAX_VIEW; i++) {
            mViews[i] = new VideoView(i);
            FrameLayout.LayoutParams params;
            if (i == 0) {
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params = new FrameLayout.LayoutParams(dp(SMALL_WIDTH_DP), dp(SMALL_HEIGHT_DP), Gravity.RIGHT | Gravity.TOP);
                params.rightMargin = dp(SMALL_MARGIN_DP);
                // The k-th small tile sits at dp(100) + k*(dp(160)+dp(8)); at density 2 the second
                // one (k=1) sits at 200 + 336 = 536px.
                params.topMargin = dp(SMALL_TOP_DP) + small * (dp(SMALL_HEIGHT_DP) + dp(SMALL_MARGIN_DP));
                small++;
            }
            mRenderRoot.addView(mViews[i].container, params);
        }
        // 画面层挂到窗口上之后才算准备好
        mRenderRoot.post(new Runnable() {
            @Override
            public void run() {
                onSurfaceCreated();
            }
        });
    }

    private void onSurfaceCreated() {
        if (mDestroyed || mSurfaceCreated) {
            return;
        }
        mSurfaceCreated = true;
        JWLog.e(TAG, "surface created");
        mContext.sendBroadcast(new Intent(Constants.ACTION_SURFACE_CREATED));
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 90dp at density 1.5 gives 135.5, which the cast truncates
        // to 135.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private int getViewIndexById(String identifier) {
        if (identifier == null) {
            return -1;
        }
        for (int i = 0; i < MAX_VIEW; i++) {
            // Only showing slots can match, so an id whose tile was closed is treated as new.
            if (mViews[i] != null && mViews[i].isShowing && identifier.equals(mViews[i].identifier)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Passing 1 skips the big slot so searches for small tiles never take slot 0; -1 means every
     * slot from start onward is busy.
     */
    private int getIdleViewIndex(int start) {
        for (int i = start; i < MAX_VIEW; i++) {
            if (mViews[i] != null && !mViews[i].isShowing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 镜像只作用于本地画面（前置摄像头时为 true）
     */
    public void setMirror(boolean isMirror, String identifier) {
        // Drops requests for another member's id only when both ids are known; a null or empty
        // identifier, or an unknown own id, applies the setting to local tiles.
        if (identifier != null && !identifier.isEmpty() && !mSelfId.isEmpty() && !identifier.equals(mSelfId)) {
            return;
        }
        // Stored before the layer check, so it holds for local tiles shown afterwards.
        mLocalMirror = isMirror;
        if (mLayer == null) {
            return;
        }
        for (VideoView view : mViews) {
            if (view.isShowing && view.isLocal) {
                view.picture.setScaleX(isMirror ? -1f : 1f);
            }
        }
    }

    public void onResume() {
        if (mRenderRoot != null && !mDestroyed) {
            mRenderRoot.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        // INVISIBLE rather than GONE hides the tiles but keeps the render root's layout.
        if (mRenderRoot != null && !mDestroyed) {
            mRenderRoot.setVisibility(View.INVISIBLE);
        }
    }

    public void onDestroy() {
        // The flag also stops a surface callback that is still pending, and nulling the layer and
        // root below makes later display calls return early.
        mDestroyed = true;
        if (mLayer != null && mRenderRoot != null) {
            for (VideoView view : mViews) {
                view.close();
            }
            mLayer.removeView(mRenderRoot);
        }
        mRenderRoot = null;
        mLayer = null;
    }

    /**
     * 本地（自己摄像头）画面。没有大画面时或 forceToBig 时放到大画面，否则放到小画面。
     */
    public void setLocalHasVideo(boolean isLocalHasVideo, boolean forceToBig, String identifier) {
        if (mLayer == null || mDestroyed) {
            return;
        }
        JWLog.e(TAG, "setLocalHasVideo " + isLocalHasVideo + " id " + identifier);
        // When the id already has a slot, a repeated call shows the same tile again, refreshing
        // its label, mirror and rotation, and takes no second slot.
        int index = getViewIndexById(identifier);
        if (!isLocalHasVideo) {
            if (index >= 0) {
                closeView(index);
            }
            return;
        }
        if (index < 0) {
            // Example: big shows remote A and forceToBig is set; moveBigToSmall moves A to the
            // first idle small slot, then local B takes slot 0.
            if (forceToBig || !mViews[0].isShowing) {
                if (mViews[0].isShowing) {
                    moveBigToSmall();
                }
                index = 0;
            } else {
                index = getIdleViewIndex(1);
            }
        }
        // Reached only when no small slot was idle, so the local video stays hidden.
        if (index < 0) {
            JWLog.e(TAG, "no idle view for local video " + identifier);
            return;
        }
        mViews[index].show(identifier, true);
    }

    /**
     * 远端画面。sourceType 1 为摄像头画面。第一路放到大画面，之后的放到小画面。
     * 画面第一次显示时通知直播间请求画面成功。
     */
    public void setSmallVideoViewLayout(boolean isRemoteHasVideo, String identifier, int sourceType) {
        if (mLayer == null || mDestroyed) {
            return;
        }
        JWLog.e(TAG, "setSmallVideoViewLayout " + isRemoteHasVideo + " id " + identifier + " type " + sourceType);
        int index = getViewIndexById(identifier);
        if (!isRemoteHasVideo) {
            if (index >= 0) {
                closeView(index);
            }
            return;
        }
        // An id that already has a slot is left as it is and gets no broadcast; the broadcast goes
        // out each time an id newly gets a slot, including after its tile was closed.
        if (index >= 0) {
            return;
        }
        // Searching from 0 puts a remote video on the big tile whenever the big tile is free.
        index = getIdleViewIndex(0);
        if (index < 0) {
            JWLog.e(TAG, "no idle view for remote video " + identifier);
            return;
        }
        mViews[index].show(identifier, false);
        Intent intent = new Intent(Constants.ACTION_REQUEST_VIEW_SUCCESS);
        intent.putExtra("id", identifier);
        mContext.sendBroadcast(intent);
    }

    public void setSelfId(String key) {
        mSelfId = key == null ? "" : key;
    }

    /**
     * 设备方向（0/90/180/270），画面随之旋转
     */
    public void setRotation(int rotation) {
        // Turns any int into 0..359: -90 becomes 270 and 450 becomes 90; hidden slots get the
        // rotation too.
        mRotation = ((rotation % 360) + 360) % 360;
        for (VideoView view : mViews) {
            if (view != null) {
                view.picture.setRotation(mRotation);
            }
        }
    }

    private void moveBigToSmall() {
        // When no small slot is idle, the big tile's id is dropped from display rather than kept.
        int idle = getIdleViewIndex(1);
        VideoView big = mViews[0];
        if (idle >= 0) {
            mViews[idle].show(big.identifier, big.isLocal);
        }
        big.close();
    }

    /**
     * 关闭一路画面；大画面关闭后由第一个小画面补上
     */
    private void closeView(int index) {
        mViews[index].close();
        // Example: slots 0, 1 and 2 show A, B and C; closing A moves B into slot 0 and leaves slot
        // 1 idle while C stays in slot 2, so small tiles do not shift up.
        if (index == 0) {
            for (int i = 1; i < MAX_VIEW; i++) {
                if (mViews[i].isShowing) {
                    // The promoted tile keeps its local flag, so mirroring carries over.
                    mViews[0].show(mViews[i].identifier, mViews[i].isLocal);
                    mViews[i].close();
                    break;
                }
            }
        }
    }
}
