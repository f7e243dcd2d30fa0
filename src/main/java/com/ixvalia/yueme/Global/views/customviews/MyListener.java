/*
 * Feeds paged recharge records into a shared list for a pull-to-refresh RecyclerView. A refresh
 * resets page to 1 and fetches again; a load-more advances page and fetches, unless page passes
 * totalPage, which only a parsed response sets. Each fetch is an HttpAsyncTask GET whose success
 * handler clears the list on page 1, appends the rows and tells the adapter to redraw.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.My.adapter.PayRecordRecycleriewAdapter;
import com.ixvalia.yueme.My.model.PayRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {

    List<PayRecord.DataBean> list = new ArrayList<>();
    PullableRecyclerview pay_recyclerview;
    PayRecordRecycleriewAdapter adapter;
    Context mContext;
    private int page = 1;
    /**
     * Starts at 0, so a load-more before any response arrives (page 2 > 0) only shows the
     * last-page toast.
     */
    private int totalPage;

    public MyListener(List<PayRecord.DataBean> list, PayRecordRecycleriewAdapter adapter, Context mContext) {
        this.list = list;
        this.adapter = adapter;
        this.mContext = mContext;

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getData();
        // Called right after the request starts; it does not wait for the response.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        page = page + 1;
        // Only onRefresh resets page, so it keeps rising past totalPage. Example: with totalPage 3
        // and page 3 shown, the next load-more makes page 4, which only toasts.
        if (page > totalPage) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            Toast.makeText(mContext, "已到最底页", Toast.LENGTH_SHORT).show();
        } else {
            getData();
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }

    }

    private void getData() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // A JSONArray result is ignored. Any other result is parsed as PayRecord: page 1
                // replaces the rows of the list the adapter shows, a later page is added to them.
                if (!(result instanceof JSONArray)) {
                    PayRecord payRecord = JSONObject.parseObject(result.toString(), PayRecord.class);
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(payRecord.getData());
                    // totalPage arrives as a string and is parsed on each response; a non-numeric
                    // value throws NumberFormatException.
                    totalPage = Integer.parseInt(payRecord.getPages().getTotalPage());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_RECHARGE + "&page=" + page, null);
    }
}
