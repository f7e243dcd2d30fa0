/*
 * Binds an Alipay account and payee name to the current user. saveAccount checks both trimmed
 * fields, posts them, and on success stores the account in MySelfInfo. When the screen is opened
 * with requestCode 1 it reports back through setResult(3), with "result" set to 1 on success and
 * to -1 when the user leaves by either back path. Otherwise a successful bind opens
 * BindingAccountSuccessActivity.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindOnAccountActivity extends BaseActivty implements View.OnClickListener {
    EditText et_AuthCode;
    EditText et_account;
    EditText et_name;
    ImageView iv_clear_account;
    ImageView iv_clear_name;
    TextView tv_save;
    /**
     * Read from the intent in initData; it is -1 when the extra is missing, and only the value 1
     * changes how results are reported.
     */
    int requestCode = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("账号绑定");
    }

    @Override
    protected void initData() {

        requestCode = getIntent().getIntExtra("requestCode", -1);

    }
    /*
    * 定义点击事件
    * */
    @Override
    protected void setListener() {
        setBackListener(new OnTitleBarBackPressListener() {
            @Override
            public void onTitleBarBackPress() {
                // Sets the same result as onBackPressed, so the caller gets -1 whether the
                // title-bar back or the system back is used.
                if(requestCode == 1){
                    Intent intent = new Intent();
                    intent.putExtra("result", -1);
                    setResult(3, intent);
                }
            }
        });
        GlobalUtils.clearEditTextContent(et_account,iv_clear_account);
        GlobalUtils.clearEditTextContent(et_name,iv_clear_name);
        tv_save.setOnClickListener(this);



    }

    @Override
    protected void initView() {

        et_account = (EditText)findViewById(R.id.et_account);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_save = (TextView) findViewById(R.id.save);
        iv_clear_account = (ImageView) findViewById(R.id.iv_clear_account);
        iv_clear_name = (ImageView) findViewById(R.id.iv_clear_name);
        et_AuthCode = (EditText) findViewById(R.id.et_AuthCode);

    }
    @Override
    protected void loadXml() {

        setContentView(R.layout.activity_bind_on_account);
    }

    @Override
    public void onBackPressed() {
        if(requestCode == 1){
            Intent intent = new Intent();
            intent.putExtra("result", -1);
            setResult(3, intent);
        }
        // setResult is called before super.onBackPressed, so the result is in place before the
        // activity finishes.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v == tv_save){
            saveAccount();
        }

    }
    /*
    * 保存账号
    * */
    private void saveAccount() {
        /*获取输入框中的文字*/
        final String account = et_account.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        // The checks run in order and stop at the first empty field, showing one toast; no request
        // is sent until both fields are filled.
        if(TextUtils.isEmpty(account)) {
            showToast("支付宝账号不能为空");
        }
        else if(TextUtils.isEmpty(name)) {
            showToast("支付宝姓名不能为空");
        }
        else {
            JSONObject obj = new JSONObject();
            try{
                obj.put("alipay",account);
                obj.put("pay_name",name);
            }catch (JSONException e){
                e.printStackTrace();
            }
            new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    showToast("绑定成功");
                    // The account is stored before the success screen opens, because
                    // BindingAccountSuccessActivity reads it from MySelfInfo.
                    MySelfInfo.getInstance().setAlipay(account);
                    if(requestCode == 1){
                        Intent intent = new Intent();
                        intent.putExtra("result", 1);
                        setResult(3, intent);
                    }else{
                        jumpToSuccessActivity();
                    }
                    // Both branches close this screen after a successful bind.
                    finish();
                }

                @Override
                public void onFail(String error) {
                    // On failure the screen stays open with its input, so the user can try again.
                    showToast(error);
                }
            }.start(HttpConstants.NORMALPOST, HttpConstants.POST_ACCOUNT, obj);
        }
    }

    private void jumpToSuccessActivity() {
        Intent intent_success = new Intent(this,BindingAccountSuccessActivity.class);
        startActivity(intent_success);

    }

    /*
        * 验证验证码是否得为空或者是否符合规则
        * */
    private boolean verifyAuthCode(String verify) {
        // Returns true only for a non-empty code that GlobalUtils.verifyAuthCode2 accepts; each
        // kind of failure shows its own toast.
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
    /*
        * 验证手机号是否为空或者是否符合规则
        * */
    private boolean verifyPhone(String phone) {
        // Follows the same pattern for the phone number, using GlobalUtils.verifyPhone.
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
