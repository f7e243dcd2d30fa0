/*
 * Shows a paged earnings breakdown in a pull-to-refresh list. initData sets up the adapter and
 * calls doRefresh, and the listener from setListener sends pulls to doRefresh or doAdd. Both go
 * through getData, which sends a GET for the current page and then replaces or extends the
 * adapter's groups. page and totalPage are shared across these calls: doRefresh resets page to 1,
 * doAdd advances it and checks it against the totalPage from the last good response, and a failed
 * load-more steps it back.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.My.adapter.EarningDetailAdapter;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class EarningDetailActivity extends BaseActivty {

    /**
     * Holds the grouped rows in its public datas list, which getData replaces or extends directly.
     */
    private EarningDetailAdapter adapter;
    private ListView lv_content;
    private PullToRefreshLayout ptrl;

    private int page = 1;
    /**
     * Zero until the first successful response, so a load-more before then always ends at the
     * last-page toast.
     */
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("收益明细");
    }

    @Override
    protected void initData() {
        setBackListener(null);
        adapter = new EarningDetailAdapter(this);
        // lv_content is assigned in initView, so this relies on initView having run first.
        lv_content.setAdapter(adapter);
        // Passes null because no pull gesture started this load, so notifyHide has no spinner to
        // finish.
        doRefresh(null);
    }

    private void getData(final boolean isRefresh, @Nullable final PullToRefreshLayout pullToRefreshLayout) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // An array response counts as no rows: a refresh empties the list, and a load-more
                // only finishes its spinner.
                if (result instanceof JSONArray) {
                    notifyHide(isRefresh, pullToRefreshLayout);
                    if (isRefresh) {
                        adapter.datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    JSONObject res = JSONObject.parseObject(result.toString());
                    // The data object maps each group key to an array of entries.
                    JSONObject obj = JSONObject.parseObject(res.getJSONObject("data").toString());
                    Set keys = obj.keySet();
                    List<String> list = new ArrayList<>(keys);
                    // newest group first
                    Collections.sort(list, Collections.<String>reverseOrder());
                    // Each key becomes its own single-entry map, keeping the sorted order; data
                    // {"a":[..],"c":[..],"b":[..]} gives [{c},{b},{a}].
                    List<Map<String, com.alibaba.fastjson.JSONArray>> array= new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, com.alibaba.fastjson.JSONArray> item = new HashMap<>();
                        item.put(list.get(i), obj.getJSONArray(list.get(i)));
                        array.add(item);
                    }
                    if (isRefresh) {
                        // A refresh swaps in the new list, so groups from earlier pages are
                        // dropped.
                        adapter.datas = array;
                    } else {
                        adapter.datas.addAll(array);
                    }
                    adapter.notifyDataSetChanged();
                    notifyHide(isRefresh, pullToRefreshLayout);
                    // Read last, after the rows and the spinner are handled; doAdd compares page
                    // against this value.
                    totalPage = Integer.parseInt(res.getJSONObject("pages").getString("totalPage"));
                }
            }
            @Override
            public void onFail(String error) {
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (!isRefresh) page--;
                notifyHide(isRefresh, pullToRefreshLayout);
                showToast(error);
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_EARNING_DETAIL + "&page=" + page, null);
    }

    public void doRefresh(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getData(true, pullToRefreshLayout);
    }

    public void doAdd(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        // page advances before the check: with totalPage 3 and page 3 it becomes 4, no request is
        // sent and only the last-page toast shows.
        page++;
        if (page > totalPage) {
            notifyHide(false, pullToRefreshLayout);
            showToast("已到最底页");
        } else {
            getData(false, pullToRefreshLayout);
        }
    }

    /**
     * Finishes the spinner that matches the load type; a null layout, as on the first load from
     * initData, is ignored.
     */
    private void notifyHide(boolean isRefresh, @Nullable PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout != null) {
            if (isRefresh) {
                pullToRefreshLayout.refreshFinish(0);
            } else {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        }
    }

    @Override
    protected void setListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                doRefresh(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                doAdd(pullToRefreshLayout);
            }
        });
    }

    @Override
    protected void initView() {
        lv_content = (ListView) findViewById(R.id.lv_content);
        lv_content.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.item_thick_divider_height));
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_listview);
    }
}
