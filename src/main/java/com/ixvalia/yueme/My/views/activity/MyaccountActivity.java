/*
 * Shows the user's balance and a list of recharge packages, and opens the payment screen for the
 * package tapped. getData fills the adapter's list from the server, and the item click reads money
 * and coin from that same list by position. The balance comes from MySelfInfo on setup and again
 * whenever a started activity returns. The right-hand title text opens the recharge history.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.PayActivity;
import com.ixvalia.yueme.My.adapter.AccountRecyclerviewAdapter;
import com.ixvalia.yueme.My.model.Conversion;
import com.ixvalia.yueme.R;

public class MyaccountActivity extends BaseActivty implements BaseActivty.OnClickMenuListener {

    private RecyclerView account_recyclerview ;
    private TextView tv_balance;
    private RecyclerView.LayoutManager layoutManager ;
    private AccountRecyclerviewAdapter adapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settext("我的账户");
        // Passing this as listener routes taps on the right-hand text to onClickMenu.
        setRightText("充值记录" ,this);
    }

    @Override
    protected void initData() {
        layoutManager = new LinearLayoutManager(this , LinearLayoutManager.VERTICAL , false ) ;
        adapter = new AccountRecyclerviewAdapter(this) ;

        account_recyclerview.setHasFixedSize(true);
        account_recyclerview.setLayoutManager(layoutManager);
        account_recyclerview.setAdapter(adapter);
        // Joining with "" turns the value from getRecharge into text, whatever its numeric type.
        tv_balance.setText("" + MySelfInfo.getInstance().getRecharge());
        //充值点击
        adapter.setOnItemClickListener(new AccountRecyclerviewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(BaseActivty.getContext(), PayActivity.class) ;
                // state 0 together with the package's money and coin tells PayActivity what to
                // charge.
                intent.putExtra("state" , 0) ;
                // position indexes adapter.mList, the list that getData last loaded, so an item
                // can only be tapped after the data has arrived.
                intent.putExtra("money" , adapter.mList.get(position).getMoney()) ;
                intent.putExtra("coin" , adapter.mList.get(position).getCoin()) ;
                // Started for a result so that onActivityResult runs when payment finishes and can
                // refresh the balance.
                startActivityForResult(intent , 1);
            }
        });
        getData() ;
    }


    /**
     * 网络请求数据
     */
    private void getData(){

        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {
                // The server result is parsed as a JSON array of Conversion and replaces the
                // adapter's list as a whole; notifyDataSetChanged then redraws every row.
                adapter.mList = JSONArray.parseArray(result.toString() , Conversion.class ) ;
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.WITHOUTIDGET,HttpConstants.GET_CONVERSION, null) ;


    }

    @Override
    protected void setListener() {
        setBackListener(null);

    }

    @Override
    protected void initView() {
        account_recyclerview = (RecyclerView) findViewById(R.id.account_recyclerview);
        tv_balance = (TextView) findViewById(R.id.tv_balance) ;

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_myaccount);

    }

    @Override
    public void onClickMenu() {
        Intent intent = new Intent() ;
        intent.setClass(getContext() ,PayRecordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the balance from MySelfInfo again for every returning activity, whatever the
        // request or result code.
        tv_balance.setText("" + MySelfInfo.getInstance().getRecharge());
    }
}
