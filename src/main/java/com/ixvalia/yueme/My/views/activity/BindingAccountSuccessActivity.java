/*
 * Confirms a completed Alipay binding by showing the account that is saved in MySelfInfo.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

public class BindingAccountSuccessActivity extends BaseActivty implements View.OnClickListener {

    public static final String TAG = BindingAccountSuccessActivity.class.getSimpleName();


    TextView tv_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("绑定成功");
    }

    @Override
    protected void initData() {

        // Shows the account that BindOnAccountActivity stored just before starting this screen;
        // tv_account has to be set by initView before this runs.
        tv_account.setText(MySelfInfo.getInstance().getAlipay());
    }

    @Override
    protected void setListener() {
        setBackListener(null);

    }

    @Override
    protected void initView() {
        tv_account = (TextView) findViewById(R.id.tv_account);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_binding_account_success);
    }

    @Override
    public void onClick(View v) {

    }
}
