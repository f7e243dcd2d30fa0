/*
 * Collects an email and a complaint text for one order and posts them, together with the order id
 * from the launching intent, to the complaint endpoint. initData reads order_id and order_number
 * and builds a ConfirmDialog from a string resource, so the dialog exists before a successful
 * submit shows it. Input is checked locally first. Only a successful response opens the dialog,
 * whose confirm sets result code 1 and finishes; a failure shows the error and keeps the page
 * open.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉页面
 */
public class ComplaintsActivity extends BaseActivty implements View.OnClickListener{



    TextView tv_order_number;
    TextView tv_hint;
    TextView tv_hint_words;
    TextView tv_submit;
    EditText et_email;
    EditText et_content;
    ImageView iv_clear_email;


    String order_number;
    int order_id;
    String hint;
    ConfirmDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("投诉");
    }

    @Override
    protected void initData() {
        // Defaults to -1 when the extra is absent, and that value is sent as it is.
        order_id = getIntent().getIntExtra("order_id",-1);
        order_number = getIntent().getStringExtra("order_number");
        tv_order_number.setText(order_number);
        hint = getResources().getString(R.string.order_complaint_hint);
        initDialog();
    }

    private void initDialog(){
        // The complaint hint resource doubles as the dialog message, with cancel and confirm
        // labels.
        dialog = new ConfirmDialog(this,hint,"取消","确定");
        dialog.setCenter();
        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                // Result code 1 with no data is reached only after the server reports success and
                // the user confirms.
                setResult(1,null);
                finish();
            }
        });
    }



    @Override
    protected void setListener() {
        setBackListener(null);
        GlobalUtils.clearEditTextContent(et_email,iv_clear_email);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both hint views are visible only while the content is empty, so they work as a
                // placeholder over the field.
                if(TextUtils.isEmpty(s)){
                    tv_hint_words.setVisibility(View.VISIBLE);
                    tv_hint.setVisibility(View.VISIBLE);
                }else{
                    tv_hint.setVisibility(View.GONE);
                    tv_hint_words.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_submit.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        tv_order_number = (TextView) findViewById(R.id.order_number);
        tv_hint = (TextView) findViewById(R.id.tv_hint);
        tv_hint_words = (TextView) findViewById(R.id.tv_hint_words);
        tv_submit= (TextView) findViewById(R.id.tv_submit);
        et_email = (EditText) findViewById(R.id.et_email);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_clear_email = (ImageView) findViewById(R.id.iv_clear_email);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_complaints);
    }

    @Override
    public void onClick(View v) {
        // Only tv_submit registers this listener, so any click that arrives here is a submit.
        doSubmit();
    }


    /**
     * 提交投诉
     */
    private void doSubmit(){
        // The rules are checked in order, so only the first failing one is reported; the email is
        // checked only for emptiness.
        if(TextUtils.isEmpty(et_email.getText().toString())){
            showToast("邮箱不能为空");
        }
        else if(TextUtils.isEmpty(et_content.getText().toString())){
            showToast("投诉事由不能为空");
        }
        else if(et_content.getText().toString().length()<10){
            showToast("投诉事由小于十字");
        }
        else{
            submit();
        }
    }

    private void submit(){
        // The body holds order_id, email and content exactly as typed, with no trimming.
        JSONObject obj = new JSONObject();
        try{
            obj.put("order_id",order_id);
            obj.put("email",et_email.getText().toString());
            obj.put("content",et_content.getText().toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {
                // Success only shows the dialog; the page stays open until the user confirms.
                dialog.show();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.COMPLAIN_ORDER,obj);
    }
}
