/*
 * Lists recharge records in pages. getData requests the page held in the page field and either
 * replaces or appends the adapter's list. The pull-to-refresh layout drives it: refresh resets
 * page to 1, and load-more advances page until it passes totalPage. totalPage comes from each
 * object response and stays 0 until the first one arrives.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Global.views.customviews.PullableRecyclerviewLinear;
import com.ixvalia.yueme.My.adapter.PayRecordRecycleriewAdapter;
import com.ixvalia.yueme.My.model.PayRecord;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PayRecordActivity extends BaseActivty {

    private PullToRefreshLayout ptrl;
    private PullableRecyclerviewLinear pay_recyclerview;
    private PayRecordRecycleriewAdapter adapter;
    private List<PayRecord.DataBean> list = new ArrayList<>();
    /**
     * One-based page number sent in the request URL; it is changed by the refresh and load-more
     * handlers, never by getData.
     */
    private int page = 1;
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("充值记录");
    }

    @Override
    protected void initData() {
        getData(1);
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page=1;
                getData(1);
                // The refresh is marked finished right after the request starts, before the
                // response arrives.
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // page is advanced before the check. With totalPage 3 at page 3, page becomes 4,
                // the bottom toast shows and no request is made. Before any response totalPage is
                // 0, so the first load-more stops here.
                page++;
                if (page > totalPage){
                    pullToRefreshLayout.loadmoreFinish(0);
                    Toast.makeText(getContext(),"已到最底页",Toast.LENGTH_SHORT).show();
                }else {
                    getData(0);
                    pullToRefreshLayout.loadmoreFinish(0);
                }
            }
        });
    }

    @Override
    protected void initView() {
        pay_recyclerview = (PullableRecyclerviewLinear) findViewById(R.id.pay_recyclerview);
        adapter = new PayRecordRecycleriewAdapter(this, list);
        pay_recyclerview.setHasFixedSize(true);
        pay_recyclerview.setLayoutManager(pay_recyclerview.getLayoutManager());
        pay_recyclerview.setAdapter(adapter);
        ptrl= (PullToRefreshLayout) findViewById(R.id.ptrl);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_pay_record);
    }

    /**
     * refresh == 1 replaces the list, and refresh == 0 appends the current page.
     */
    private void getData(final int refresh){
        // The URL takes the page number from the field, not from refresh, so callers must set page
        // before calling.
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // A JSONArray response counts as no records: on refresh it only clears the list,
                // and totalPage is left unchanged.
                if (result instanceof JSONArray){
                    if (refresh == 1){
                        adapter.mList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    PayRecord payRecord = JSONObject.parseObject(result.toString(), PayRecord.class);
                    if (refresh == 1)
                        adapter.mList.clear();
                    adapter.mList.addAll(payRecord.getData());
                    adapter.notifyDataSetChanged();
                    // Integer.parseInt throws on a non-numeric page count, after the records of
                    // this page have already been added.
                    totalPage = Integer.parseInt(payRecord.getPages().getTotalPage());
                }
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_RECHARGE + "&page=" + page,null);
    }
}
