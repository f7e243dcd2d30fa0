/*
 * Signs the current user into the Tencent IM and AV services in three chained steps, and signs
 * them out again. startAvContext marks an AV start as running, fetches a user signature from the
 * server, saves it, logs into IM with it and then starts the AV context on the main thread. Each
 * outcome ends in notifyResult, which clears the running mark and reports to the optional
 * LoginView. imLogout tears everything down and returns to the login screen; onDestory should be
 * called when the owning screen goes away, so late results reach no view.
 */
package com.ixvalia.yueme.Global.presenters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.interfaceview.LoginView;
import com.ixvalia.yueme.Global.utils.Constants;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.LoginActivity;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯登录、连接
 */
public class LoginHelper {
    private static final String TAG = LoginHelper.class.getSimpleName();

    private Context mContext;
    private LoginView mView;
    /**
     * Results from the HTTP task and the IM callbacks are posted here, so the view calls and the
     * AV start run on the UI thread whichever thread the callback arrived on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so onDestory can stop a signature request that is still in flight; each startAvContext
     * call replaces it.
     */
    private HttpAsyncTask sigTask;

    public LoginHelper(Context context) {
        // Without a view the chain still runs, but its result is only used to clear the starting
        // mark.
        this(context, null);
    }

    public LoginHelper(Context context, @Nullable LoginView view) {
        mContext = context;
        mView = view;
    }

    /**
     * 获取签名 -> 登录IM -> 启动AV context
     */
    public void startAvContext() {
        // Set before any check, so every path, the early return included, clears it again through
        // notifyResult.
        QavsdkControl.getInstance().setIsStartingAvContext(true);
        if (!MySelfInfo.getInstance().isAllowRequest()
                || TextUtils.isEmpty(MySelfInfo.getInstance().getApi_security())) {
            // No request would be sent (and so no callback would come), or nobody is logged in.
            notifyResult(false);
            return;
        }
        getUserSig();
    }

    private void getUserSig() {
        sigTask = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject res = (JSONObject) result;
                    // getString throws JSONException when user_sig or identifier is missing, and
                    // the catch below turns that into a failed result.
                    String sig = res.getString("user_sig");
                    String identifier = res.getString("identifier");
                    // Runs before IM login, so the signature and numeric id stay stored even if IM
                    // login later fails. A non-numeric identifier throws NumberFormatException
                    // inside saveSig before anything is stored.
                    saveSig(identifier, sig);
                    // The reply may also carry the user's name and head icon for the chat screens.
                    if (!TextUtils.isEmpty(res.optString("nickname"))) {
                        MySelfInfo.getInstance().setNickname(res.optString("nickname"));
                    }
                    if (!TextUtils.isEmpty(res.optString("head_url"))) {
                        MySelfInfo.getInstance().setHead_url(res.optString("head_url"));
                    }
                    imLogin(identifier, sig);
                } catch (JSONException | ClassCastException | NumberFormatException e) {
                    JWLog.e(TAG, "get sig error: " + e.getMessage());
                    notifyResult(false);
                }
            }

            @Override
            public void onFail(String err) {
                JWLog.e(TAG, "get sig fail: " + err);
                notifyResult(false);
            }

            // A cancelled request counts as a failure, so the starting mark is still cleared.
            @Override
            protected void onCancelled() {
                notifyResult(false);
            }
        };
        sigTask.start(HttpConstants.NORMALGET, HttpConstants.GET_SLEF_SIG, null);
    }

    private void saveSig(String identifier, String sig) {
        int user_id = Integer.parseInt(identifier);
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
        helper.putString("user_sig", sig);
        helper.putInt(Constants.EXTRA_IDENTIFIER, user_id);
        MySelfInfo.getInstance().setUserSig(sig);
        MySelfInfo.getInstance().setUser_id(user_id);
    }

    /**
     * 登录IM
     */
    private void imLogin(final String identifier, final String sig) {
        TIMUser user = new TIMUser();
        user.setAccountType(String.valueOf(Constants.ACCOUNT_TYPE));
        user.setAppIdAt3rd(String.valueOf(Constants.SDK_APPID));
        user.setIdentifier(identifier);
        // The same Constants app id and account type are passed to setAvConfig in startAVSDK.
        TIMManager.getInstance().login(Constants.SDK_APPID, user, sig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                JWLog.e(TAG, "IM login error: " + code + " " + desc);
                notifyResult(false);
            }

            @Override
            public void onSuccess() {
                JWLog.e(TAG, "IM login success: " + identifier);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startAVSDK(identifier, sig);
                    }
                });
            }
        });
    }

    /**
     * 启动AV context
     */
    private void startAVSDK(String identifier, String sig) {
        QavsdkControl.getInstance().setAvConfig(Constants.SDK_APPID, String.valueOf(Constants.ACCOUNT_TYPE), identifier, sig);
        int ret = QavsdkControl.getInstance().startContext();
        JWLog.e(TAG, "startContext ret = " + ret);
        // Only the null-pointer error code counts as failure; any other return, such as 0, reports
        // success.
        notifyResult(ret != Constants.DEMO_ERROR_NULL_POINTER);
    }

    private void notifyResult(final boolean succ) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared here too, so a start finishing after its screen is gone still lets the
                // next start run.
                QavsdkControl.getInstance().setIsStartingAvContext(false);
                if (mView == null) {
                    return;
                }
                if (succ) {
                    mView.loginSucc();
                } else {
                    mView.loginFail();
                }
            }
        });
    }

    /**
     * 退出登录：结束AV context和IM登录，清除本地的登录信息并回到登录页
     */
    public void imLogout() {
        // The AV context is stopped and the starting mark cleared before IM logout. The logout
        // callbacks only log, so local cleanup and navigation go ahead without waiting for the
        // server.
        QavsdkControl.getInstance().stopContext();
        QavsdkControl.getInstance().setIsStartingAvContext(false);
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                JWLog.e(TAG, "IM logout error: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                JWLog.e(TAG, "IM logout success");
            }
        });
        SharedPreferencesHelper.getInstance(mContext).clearUserCache();
        MySelfInfo.getInstance().clearCache();

        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK is needed when mContext is not an activity. CLEAR_TASK removes the task's
        // existing activities, so Back cannot reach the signed-out user's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Stops a pending signature request and drops the view. Results posted afterwards still clear
     * the starting mark but call no view method.
     */
    public void onDestory() {
        if (sigTask != null) {
            sigTask.stop();
            sigTask = null;
        }
        mView = null;
    }
}
