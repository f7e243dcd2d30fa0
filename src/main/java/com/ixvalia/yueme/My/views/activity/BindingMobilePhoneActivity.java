/*
 * Binds a mobile number to the account with an SMS code. doGetAuthCode validates the number, hands
 * the code button to GlobalUtils.getAuthCode, and posts the number to SEND_CODE with
 * WITHOUTIDPOST. The binding button validates both number and code again, then posts them to
 * POST_MOBILE_PHONE. Each request reports its outcome only through a toast.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 手机号绑定
 */
public class BindingMobilePhoneActivity extends BaseActivty implements View.OnClickListener {

    public static final String TAG = BindingMobilePhoneActivity.class.getSimpleName();

    EditText et_phone;
    ImageView iv_clear;
    EditText et_authCode;
    TextView tv_getAuthCode;
    TextView tv_binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("手机号绑定");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        setBackListener(null);
        GlobalUtils.clearEditTextContent(et_phone, iv_clear);
        tv_getAuthCode.setOnClickListener(this);
        tv_binding.setOnClickListener(this);
        GlobalUtils.verifyAuthCode(et_authCode, tv_binding);
    }

    @Override
    protected void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        iv_clear = (ImageView) findViewById(R.id.iv_clear_phone);
        et_authCode = (EditText) findViewById(R.id.et_AuthCode);
        tv_getAuthCode = (TextView) findViewById(R.id.tv_getAuthCode);
        tv_binding = (TextView) findViewById(R.id.binding);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_binding_mobile_phone);
    }

    @Override
    public void onClick(View v) {
        if(v == tv_getAuthCode){
            doGetAuthCode();
        }else if(v == tv_binding){
            final String phone = et_phone.getText().toString();
            String code = et_authCode.getText().toString();

            // The && stops at the first failure, so an invalid number shows only the phone toast
            // and the code is not checked.
            if(verifyPhone(phone) && verifyAuthCode(code)){
                /*发送绑定请求*/
                JSONObject obj = new JSONObject();
                try {
                    obj.put("mobile", phone);
                    obj.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new HttpAsyncTask() {
                    @Override
                    public void onSuccess(Object result) {
                        // After a successful bind the button stops responding to clicks for as
                        // long as this screen stays open.
                        tv_binding.setClickable(false);
                        showToast("绑定成功");
                    }

                    @Override
                    public void onFail(String error) {
                        // On failure the button stays clickable, so the user can correct the code
                        // and try again.
                        showToast(error);
                    }
                }.start(HttpConstants.NORMALPOST, HttpConstants.POST_MOBILE_PHONE, obj);
            }
        }
    }

    /**
     * 获取验证码
     */
    private void doGetAuthCode(){
        final String phone = et_phone.getText().toString();
        if(verifyPhone(phone)){
            // Focus moves to the code field as soon as the number is valid, before the request is
            // sent.
            et_authCode.requestFocus();

            // Runs only after the number passes verifyPhone, and before the request starts, so it
            // runs even if sending the code later fails.
            GlobalUtils.getAuthCode(tv_getAuthCode);
            /*获取验证码，并发送服务器*/
            JSONObject obj = new JSONObject();
            try {
                obj.put("mobile", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    showToast("获取验证码成功");
                }

                @Override
                public void onFail(String error) {
                    showToast(error);
                }
            }.start(HttpConstants.WITHOUTIDPOST, HttpConstants.SEND_CODE, obj);
        }
    }

    /**
     * 验证验证码是否合法
     * @param verify
     */
    private boolean verifyAuthCode(String verify) {
        // Returns true only for a non-empty code that GlobalUtils.verifyAuthCode2 accepts;
        // otherwise one toast says whether the code was empty or malformed.
        boolean valid = false;
        if(TextUtils.isEmpty(verify)) {
            showToast("验证码不得为空");
        }else{
            if(!GlobalUtils.verifyAuthCode2(verify)) {
                showToast("验证码格式有误");
            }else
                valid = true;
        }
        return valid;
    }

    /**
     * 验证手机号是否合法
     * @param phone
     */
    private boolean verifyPhone(String phone) {
        // Works the same way for the number, using GlobalUtils.verifyPhone; both doGetAuthCode and
        // the binding click call it, so a code is requested and a bind is sent only for a number
        // it accepts.
        boolean valid = false;
        if(TextUtils.isEmpty(phone)) {
            showToast("手机号不得为空");
        }else{
            if(!GlobalUtils.verifyPhone(phone)) {
                showToast("手机号格式有误");
            }else
                valid = true;
        }
        return valid;
    }
}
