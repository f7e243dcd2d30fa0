/*
 * Stand-in for the Tencent AV SDK 1.x (com.tencent.av.sdk.AVVideoCtrl). This is NOT the vendor SDK:
 * no frames are captured, processed or sent. The camera is a stand-in device: switching it on or
 * over is answered through the callbacks on the main looper and reported to the room as the SDK
 * would (HAS/NO_CAMERA_VIDEO). While it is on, the stand-in holds the android.hardware.Camera of
 * the chosen facing when the system has and grants one (so getCamera() can drive the flash
 * light), and works on without it when none can be opened.
 */
package com.tencent.av.sdk;

import android.hardware.Camera;

public class AVVideoCtrl {
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    /* capture format of the stand-in device, shown in getQualityTips */
    private static final int CAPTURE_WIDTH = 640;
    private static final int CAPTURE_HEIGHT = 480;
    private static final int CAPTURE_FPS = 15;

    /**
     * Answer of enableCamera.
     */
    public static class EnableCameraCompleteCallback {
        protected void onComplete(boolean enable, int result) {
        }
    }

    /**
     * Answer of switchCamera.
     */
    public static class SwitchCameraCompleteCallback {
        protected void onComplete(int cameraId, int result) {
        }
    }

    /**
     * Told the id of the camera whose preview is shown, whenever it changes.
     */
    public static class CameraPreviewChangeCallback {
        protected void onCameraPreviewChangeCallback(int cameraId) {
        }
    }

    private final AVContext mContext;
    private boolean mCameraEnabled;
    private int mCameraId = FRONT_CAMERA;
    private Camera mCamera;
    private float mBeautyParam;
    private CameraPreviewChangeCallback mPreviewChangeCallback;

    AVVideoCtrl(AVContext context) {
        mContext = context;
    }

    /**
     * Switches camera cameraId (FRONT_CAMERA / BACK_CAMERA) on or off. Returns AV_OK when accepted
     * and answers callback.onComplete(isEnable, AV_OK) on the main looper; an unknown camera id
     * is refused with AV_ERR_INVALID_ARGUMENT (no callback).
     */
    public int enableCamera(int cameraId, final boolean isEnable, final EnableCameraCompleteCallback callback) {
        if (cameraId != FRONT_CAMERA && cameraId != BACK_CAMERA) {
            return AVError.AV_ERR_INVALID_ARGUMENT;
        }
        if (isEnable) {
            if (!mCameraEnabled || cameraId != mCameraId) {
                closeDevice();
                mCameraId = cameraId;
                openDevice();
            }
            mCameraEnabled = true;
        } else {
            closeDevice();
            mCameraEnabled = false;
        }
        final int id = mCameraId;
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(isEnable, AVError.AV_OK);
                }
                if (isEnable && mPreviewChangeCallback != null) {
                    mPreviewChangeCallback.onCameraPreviewChangeCallback(id);
                }
            }
        });
        AVRoomMulti room = mContext.getRoom();
        if (room != null) {
            room.onLocalCameraChanged(isEnable);
        }
        return AVError.AV_OK;
    }

    /**
     * Turns the running camera over to cameraId; answered on the main looper with AV_OK, or with
     * AV_ERR_FAILED when the camera is off.
     */
    public int switchCamera(int cameraId, final SwitchCameraCompleteCallback callback) {
        if (cameraId != FRONT_CAMERA && cameraId != BACK_CAMERA) {
            return AVError.AV_ERR_INVALID_ARGUMENT;
        }
        final int result;
        if (!mCameraEnabled) {
            result = AVError.AV_ERR_FAILED;
        } else {
            result = AVError.AV_OK;
            if (cameraId != mCameraId) {
                closeDevice();
                mCameraId = cameraId;
                openDevice();
            }
        }
        final int id = mCameraId;
        AVContext.postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComplete(id, result);
                }
                if (result == AVError.AV_OK && mPreviewChangeCallback != null) {
                    mPreviewChangeCallback.onCameraPreviewChangeCallback(id);
                }
            }
        });
        return result;
    }

    public void setCameraPreviewChangeCallback(CameraPreviewChangeCallback callback) {
        mPreviewChangeCallback = callback;
    }

    /**
     * The system camera held while the camera is on; null when off or when none could be opened.
     */
    public Camera getCamera() {
        return mCameraEnabled ? mCamera : null;
    }

    /**
     * Beauty level 0..9 (clamped); the stand-in keeps it for getQualityTips.
     */
    public void inputBeautyParam(float value) {
        mBeautyParam = Math.max(0f, Math.min(9f, value));
    }

    public String getQualityTips() {
        return "video: camera " + (mCameraEnabled ? "on" : "off")
                + ", camera id " + mCameraId
                + (mCameraEnabled ? ", capture " + CAPTURE_WIDTH + "x" + CAPTURE_HEIGHT + "@" + CAPTURE_FPS : "")
                + ", device " + (mCamera != null ? "open" : "none")
                + ", beauty " + mBeautyParam
                + " (stand-in, no video sent)";
    }

    boolean isCameraEnabled() {
        return mCameraEnabled;
    }

    /**
     * Switches the camera off without callbacks (context stopped or room left).
     */
    void release() {
        closeDevice();
        mCameraEnabled = false;
    }

    /**
     * Opens the system camera facing the way mCameraId asks (front or back), if the system has one.
     */
    private void openDevice() {
        int facing = mCameraId == FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    mCamera = Camera.open(i);
                    return;
                }
            }
        } catch (RuntimeException e) {
            mCamera = null;
        }
    }

    private void closeDevice() {
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (RuntimeException ignored) {
                // already released by the system
            }
            mCamera = null;
        }
    }
}
