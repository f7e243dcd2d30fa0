/*
 * Shows the user's earnings and unused score, and controls the withdraw flow. A tap on withdraw
 * runs a chain of checks: checkAuth asks the server about identity verification, and only a
 * verified user reaches checkAccount. checkAccount opens the withdrawal form only when an account
 * is bound. Otherwise confirmation dialogs lead to the verification screen (request 0) or the
 * account binding screen (request 1). onActivityResult reads the results of those screens and of
 * the withdrawal form (request 4), and continues or ends the flow. The request codes passed to
 * startActivityForResult must match the ones onActivityResult checks.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyearningsActivity extends BaseActivty implements View.OnClickListener,BaseActivty.OnClickMenuListener {

    TextView tv_earnings , tv_extract, tv_earning_detail, tv_no_exchange , tv_rule;
    ConfirmDialog dialog_notAuth , dialog_notAccount ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settext("我的收益");
        setRightText("领取记录" , this);
    }

    @Override
    protected void initData() {
        tv_earnings.setText("" + MySelfInfo.getInstance().getEarning());
        tv_no_exchange.setText("" + MySelfInfo.getInstance().getUnused_score());

        //直接在这里实例化dialog
        dialog_notAuth = new ConfirmDialog(getContext() ,"您还未实名认证" ,"取消" ,"确定") ;
        dialog_notAuth.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                Intent intent = new Intent(MyearningsActivity.this ,IdentifyAuthActivity.class);
                // Request 0; onActivityResult handles it only when the result code is 2.
                intent.putExtra("requestCode" , 0) ;
                startActivityForResult(intent , 0);
            }
        });

        dialog_notAccount = new ConfirmDialog(getContext() ,"您还未绑定账号" ,"取消" ,"确定") ;
        dialog_notAccount.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                Intent intent = new Intent(MyearningsActivity.this ,BindOnAccountActivity.class);
                // Request 1; onActivityResult handles it only when the result code is 3.
                intent.putExtra("requestCode" , 1) ;
                startActivityForResult(intent , 1);
            }
        });
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        tv_extract.setOnClickListener(this);
        tv_earning_detail.setOnClickListener(this);
        tv_rule.setOnClickListener(this);

    }

    @Override
    protected void initView() {

        tv_earning_detail = (TextView) findViewById(R.id.tv_earnings_detail);
        tv_rule = (TextView) findViewById(R.id.tv_rule);
        tv_extract = (TextView) findViewById(R.id.tv_extract);
        tv_no_exchange = (TextView) findViewById(R.id.tv_no_exchange);
        tv_earnings = (TextView) findViewById(R.id.tv_earnings);

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_myearnings);

    }

    @Override
    public void onClick(View v) {

        if(v == tv_extract){

          checkAuth();

        } else if (v == tv_earning_detail){

            Intent detail_intent = new Intent(this , EarningDetailActivity.class ) ;
            startActivity(detail_intent);

        } else if (v == tv_rule){

            Intent rule_intent = new Intent(this , ExtractRuleActivity.class ) ;
            startActivity(rule_intent);
        }

    }

    /**
     * 检测认证
     */
    private void checkAuth(){
        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {
                // The HTTP helper passes an org.json JSONObject for this request; the status comes
                // back as a string and is parsed to an int.
                JSONObject object = (JSONObject) result ;
                try {
                    int statusCode = Integer.parseInt(object.getString("is_authenticate")) ;
                    // 2 moves on to the account check, 1 means verification is still in review,
                    // and any other value (e.g. 0) offers to start verification.
                    if(statusCode == 2){
                        checkAccount();

                    }else if(statusCode == 1){
                        showToast("您正在进行实名认证");
                    }else{
                        dialog_notAuth.show() ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALGET,HttpConstants.CHECK_AUTH, null) ;
    }

    /**
     * 检测是否绑定账号
     */
    private void checkAccount(){
        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {
                JSONObject object = (JSONObject) result ;
                try {
                    // is_bind equal to 1 opens the withdrawal form with request 4; any other value
                    // offers to bind an account.
                    if(Integer.parseInt(object.getString("is_bind")) == 1){
                        Intent extract_intent = new Intent(MyearningsActivity.this , ExtractApplyActivity.class ) ;
                        startActivityForResult(extract_intent , 4);
                    }else{
                        dialog_notAccount.show() ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(0 ,HttpConstants.CHECK_ACCOUNT, null) ;

    }

    @Override
    public void onClickMenu() {
        Intent record_intent = new Intent(this , GetRecordActivity.class ) ;
        startActivity(record_intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "result" extra falls back to -1 when it is missing, so a result without it shows the
        // failure toast; other values show nothing.
        if(requestCode == 0){
            if(resultCode == 2){
                int code = data.getIntExtra("result" , - 1);
                if(code == 1){
                    showToast("您正在实名认证，通过之后方可提现哟");
                }else if(code == -1){
                    showToast("实名认证失败");
                }
            }
        }else if(requestCode == 1){
            if(resultCode == 3){
                int code = data.getIntExtra("result" , - 1);
                // A successful binding goes straight to the withdrawal form, just like the bound
                // branch of checkAccount.
                if(code == 1){
                    Intent extract_intent = new Intent(this , ExtractApplyActivity.class ) ;
                    startActivityForResult(extract_intent , 4);
                }else{
                    showToast("绑定账号失败，不能进行提现哟");
                }
            }
        }
        // This check is separate from the chain above; when the withdrawal form returns result
        // code 1, this screen closes.
        if(requestCode == 4){
            if(resultCode == 1){
                finish();
            }
        }

    }
}
