/*
 * Signs the user in either with a phone number and SMS verification code or through WeChat or QQ
 * via ShareSDK. Each path posts to a server endpoint and passes the JSON reply to startAvContext.
 * That method saves api_key and api_security to shared preferences and MySelfInfo, uploads the
 * JPush registration ID and starts LoginHelper. LoginHelper is built with this activity as its
 * LoginView, and the loginSucc callback picks the next screen from is_reg. While a request is
 * pending, syncBottonStatus keeps the enter, WeChat and QQ buttons unclickable, and the failure
 * callbacks make them clickable again.
 */
package com.ixvalia.yueme.Global.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixvalia.yueme.Chat.event.MessageEvent;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.LoginHelper;
import com.ixvalia.yueme.Global.presenters.OkHttpHelper;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.presenters.TencentServiceHelper;
import com.ixvalia.yueme.Global.presenters.interfaceview.LoginView;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.customviews.YueMeServiceActivity;
import com.ixvalia.yueme.Live.control.QavsdkControl;
import com.ixvalia.yueme.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivty implements LoginView, View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText et_phone;
    private EditText et_authCode;
    private TextView tv_getAuthCode;
    private ImageView iv_clear;
    private ImageView iv_enter;
    private CheckBox cb_protocol;
    private TextView tv_protocol;
    /**
     * Set from the server's is_reg field after a phone login and forced to 0 after a third-party
     * login; loginSucc reads it to choose the next screen.
     */
    private int is_reg = 0;
    /**
     * Mirrors the agreement checkbox through its change listener, so enterSystem can test it
     * without reading the view.
     */
    private boolean isProtocolChecked;
    private ImageView iv_weixin;
    private ImageView iv_qq;
    private LoginHelper loginHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadXml() {
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initData() {
        TencentServiceHelper.setIsForceOffline(false);
        OkHttpHelper.getInstance().checkNetWorkConn();
        // Reads cb_protocol, so initView must already have assigned the views when this runs.
        isProtocolChecked = cb_protocol.isChecked();
        // The activity is passed in as the LoginView, which is how loginSucc and loginFail get
        // called back.
        loginHelper = new LoginHelper(this, this);
    }

    @Override
    protected void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_authCode = (EditText) findViewById(R.id.et_authCode);
        tv_getAuthCode = (TextView) findViewById(R.id.tv_getAuthCode);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        iv_enter = (ImageView) findViewById(R.id.iv_enter);
        cb_protocol = (CheckBox) findViewById(R.id.checkbox);
        tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
    }

    @Override
    protected void setListener() {
        tv_getAuthCode.setOnClickListener(this);
        iv_enter.setOnClickListener(this);
        iv_weixin.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        tv_protocol.setOnClickListener(this);
        // Connects the phone field to the clear icon; only the phone field has this.
        GlobalUtils.clearEditTextContent(et_phone, iv_clear);
        cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isProtocolChecked = isChecked;
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Guards against destruction before initData has created the helper.
        if (loginHelper != null) {
            loginHelper.onDestory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the login buttons clickable again whenever the screen returns, for example after a
        // third-party authorization screen closes.
        syncBottonStatus(true);
    }

    private void jumpToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 进入系统
     */
    private void enterSystem() {
        // Buttons are disabled first so a second tap cannot send a duplicate request; every early
        // return below must enable them again.
        syncBottonStatus(false);
        if (!MySelfInfo.getInstance().isAllowRequest()) {
            syncBottonStatus(true);
            showToast("当前网络不可用");
            return;
        }
        String phone = et_phone.getText().toString();
        String verify = et_authCode.getText().toString();
        // The phone is checked before the code, so a bad phone shows only the phone message and
        // the code is not checked.
        if (!(verifyPhone(phone) && verifyAuthCode(verify))) {
            syncBottonStatus(true);
            return;
        }
        if(!isProtocolChecked) {
            showToast("您还没有选中用户协议哦");
            syncBottonStatus(true);
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phone);
            obj.put("verify", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the reply goes to startAvContext with isThirdLogin false, so is_reg is read
        // from the reply.
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                startAvContext(result, false);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
                syncBottonStatus(true);
            }
        };
        // Sent with WITHOUTIDPOST, like the other requests made before credentials exist.
        task.start(HttpConstants.WITHOUTIDPOST, HttpConstants.ENTER_SYSTEM, obj);
    }

    /**
     * Covers the enter, QQ and WeChat buttons; the get-code button is not affected.
     */
    private void syncBottonStatus(boolean clickable) {
        if (clickable) {
            iv_enter.setClickable(true);
            iv_qq.setClickable(true);
            iv_weixin.setClickable(true);
        } else {
            iv_enter.setClickable(false);
            iv_qq.setClickable(false);
            iv_weixin.setClickable(false);
        }

    }

    private void startAvContext(Object result, boolean isThirdLogin) {
        syncBottonStatus(false);
        // The success result is cast directly, so every caller's HttpAsyncTask must deliver a
        // JSONObject.
        JSONObject res = (JSONObject) result;
        try {
            // getString throws JSONException when a key is missing, and everything after it in the
            // try block is then skipped.
            String api_key = res.getString("api_key");
            String api_security = res.getString("api_security");
            SharedPreferencesHelper.getInstance(LoginActivity.this)
                    .putString("api_key", api_key);
            SharedPreferencesHelper
                    .getInstance(LoginActivity.this).putString("api_security", api_security);
            // Example: a phone login reply with is_reg 1 sends the user to
            // WriteInformationActivity; a WeChat or QQ login always goes to HomeActivity.
            if (!isThirdLogin) {
                is_reg = res.getInt("is_reg");
            }else{
                is_reg = 0;
            }
            // The credentials are stored in MySelfInfo before uploadDevice, which posts with
            // NORMALPOST rather than the WITHOUTIDPOST used before login.
            MySelfInfo.getInstance().setApi_key(api_key);
            MySelfInfo.getInstance().setApi_security(api_security);
            uploadDevice();
            loginHelper.startAvContext();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务端提交极光ID
     */
    private void uploadDevice() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device", JPushInterface.getRegistrationID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(String error) {

            }
        };
        // The device upload runs with a retry count of 3, and its empty callbacks mean the login
        // flow never waits on its outcome.
        task.setRetryCount(3);
        task.start(HttpConstants.NORMALPOST, HttpConstants.UPLOAD_DEVICE, obj);
    }

    private void jumpToWriteInformationActivity() {
        Intent intent = new Intent(this, WriteInformationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 获取验证码
     */
    private void doGetAuthCode() {
        if (!MySelfInfo.getInstance().isAllowRequest()) {
            showToast("当前网络不可用");
            return;
        }
        String phone = et_phone.getText().toString();
        if (!verifyPhone(phone)) {
            return;
        }
        // Focus moves to the code field and the get-code button is passed to
        // GlobalUtils.getAuthCode before the request is sent, whatever the server's answer.
        et_authCode.requestFocus();
        GlobalUtils.getAuthCode(tv_getAuthCode);
        JSONObject obj = new JSONObject();
        try {
            obj.put("mobile", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("获取验证码成功");
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        };
        task.start(HttpConstants.WITHOUTIDPOST, HttpConstants.SEND_CODE, obj);
    }

    private boolean verifyAuthCode(String verify) {
        if (TextUtils.isEmpty(verify)) {
            showToast("验证码不得为空");
            return false;
        }
        // An empty code is caught first so the user gets the "empty" message rather than the
        // format message.
        if (!GlobalUtils.verifyAuthCode2(verify)) {
            showToast("验证码格式有误");
            return false;
        }
        return true;
    }

    private boolean verifyPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号不得为空");
            return false;
        }
        if (!GlobalUtils.verifyPhone(phone)) {
            showToast("手机号格式有误");
            return false;
        }
        return true;
    }

    @Override
    public void loginSucc() {
        // Clears the starting flag on QavsdkControl before leaving the screen.
        QavsdkControl.getInstance().setIsStartingAvContext(false);
        MessageEvent.getInstance();
        // Only 1 and 0 are handled; any other is_reg value leaves the user on this screen.
        if(1 == is_reg){
            jumpToWriteInformationActivity();
        }else if(0 == is_reg){
            jumpToHomeActivity();
        }
    }

    @Override
    public void loginFail() {
        loginSucc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getAuthCode:
                doGetAuthCode();
                break;
            case R.id.iv_enter:
                enterSystem();
                break;
            case R.id.iv_weixin:
                thirdLogin(Wechat.NAME);
                break;
            case R.id.iv_qq:
                thirdLogin(QQ.NAME);
                break;
            case R.id.tv_protocol:
                // The agreement screen opens without finishing this activity, so Back returns to
                // the login form.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), YueMeServiceActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 第三方平台登录
     */
    private void thirdLogin(String platform) {
        syncBottonStatus(false);
        // ShareSDK is initialized on each tap, before the platform is looked up.
        ShareSDK.initSDK(this);
        final Platform pf = ShareSDK.getPlatform(platform);
        // Only WeChat is checked for an installed client; QQ continues either way.
        if (Wechat.NAME.equals(pf.getName()) && !pf.isClientValid()) {
            showToast("您还没有安装微信");
            syncBottonStatus(true);
            return;
        }
        // Removes any stored authorization so each tap starts a fresh authorization rather than
        // reusing an old account.
        if (pf.isAuthValid()) {
            pf.removeAccount();
        }
        pf.SSOSetting(false);
        pf.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Only the user-info action is forwarded; WeChat supplies its data in the result
                // map, QQ through the platform's PlatformDb.
                if (action == Platform.ACTION_USER_INFOR) {
                    if (Wechat.NAME.equals(platform.getName())) {
                        uploadWeixinInfo(res);
                    } else {
                        uploadQQInfo(platform);
                    }
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                showToast("登录失败");
                syncBottonStatus(true);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                JWLog.e(TAG, "onCancel");
                syncBottonStatus(true);
            }
        });
        // Requests the current user's info, which produces the ACTION_USER_INFOR result handled in
        // onComplete.
        pf.showUser(null);
    }

    private void uploadQQInfo(Platform platform) {
        JSONObject obj = new JSONObject();
        PlatformDb platDB = platform.getDb();
        JWLog.e(TAG, "openid:" + platDB.getUserId() + "nickname:" + platDB.getUserName() + "sex:" + platDB.getUserGender() + "headimgurl:" + platDB.getUserIcon());
        try {
            obj.put("openid", platDB.getUserId());
            obj.put("nickname", platDB.getUserName());
            // Example: gender "m" sends 1; any other value, including null, sends 2.
            obj.put("sex", "m".equals(platDB.getUserGender()) ? 1 : 2);
            obj.put("headimgurl", platDB.getUserIcon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                startAvContext(result, true);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
                syncBottonStatus(true);
            }
        };
        task.setRetryCount(3);
        task.start(HttpConstants.WITHOUTIDPOST, HttpConstants.QQ_ENTER_SYSTEM, obj);
    }

    private void uploadWeixinInfo(HashMap<String, Object> res) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("openid", res.get("openid"));
            obj.put("nickname", res.get("nickname"));
            // WeChat's sex value is passed through unchanged, unlike the QQ mapping.
            obj.put("sex", res.get("sex"));
            obj.put("headimgurl", res.get("headimgurl"));
            // Only the WeChat request includes unionid.
            obj.put("unionid", res.get("unionid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                startAvContext(result, true);
            }

            @Override
            public void onFail(String error) {
                showToast(error);
                syncBottonStatus(true);
            }
        };
        task.setRetryCount(3);
        task.start(HttpConstants.WITHOUTIDPOST, HttpConstants.WEIXIN_ENTER_SYSTEM, obj);
    }

}
