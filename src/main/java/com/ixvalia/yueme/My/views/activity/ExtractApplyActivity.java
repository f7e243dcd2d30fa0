/*
 * Lets the user ask for a withdrawal: it shows the user's Alipay account, links a clear button to
 * the amount field, and posts the entered amount when the submit view is tapped. A successful post
 * shows a toast, returns result code 1 to the caller and closes the screen. A failure only shows a
 * toast and leaves the form open.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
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

public class ExtractApplyActivity extends BaseActivty implements View.OnClickListener {

    EditText et_money;
    ImageView iv_clear_money;
    TextView  tv_extract;
    TextView  tv_extract_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext(getResources().getString(R.string.extract_apply_title));
    }

    @Override
    protected void initData() {
        // Reads the account from the shared MySelfInfo singleton; the amount field is the only
        // input.
        tv_extract_account.setText(MySelfInfo.getInstance().getAlipay());
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        // Links the clear icon to the amount field through GlobalUtils.
        GlobalUtils.clearEditTextContent(et_money, iv_clear_money);
        tv_extract.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        et_money = (EditText) findViewById(R.id.et_monty);
        iv_clear_money = (ImageView) findViewById(R.id.iv_clear_money);
        tv_extract = (TextView) findViewById(R.id.tv_extract);
        tv_extract_account = (TextView) findViewById(R.id.tv_extract_account);

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_extract_apply);
    }

    /**
     * Only tv_extract is registered with this listener, so every click here is a submit.
     */
    @Override
    public void onClick(View v) {
        JSONObject obj = new JSONObject();
        try {
            // No check is made here, so whatever the field holds, including empty text, is posted.
            obj.put("money", et_money.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                showToast("提现成功");
                // Result code 1 lets the screen that opened this one tell that a withdrawal went
                // through.
                setResult(1);
                finish();
            }

            @Override
            public void onFail(String error) {
                showToast("提现失败");
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.POST_WITHDRAWAL, obj);
    }

}
