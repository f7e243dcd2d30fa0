/*
 * Shows the user's orders in a pull-to-refresh list loaded one page at a time. doRefresh resets
 * page to 1 and replaces the adapter's list. doAdd advances page and appends, stopping once page
 * passes the totalPage recorded from the last parsed response. getData sends the request for the
 * current page and finishes whichever pull indicator started it. The fragment observes the
 * OrderEvent singleton from initData until onDestroy, and each notification triggers a full
 * refresh.
 */
package com.ixvalia.yueme.My.views.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import com.ixvalia.yueme.Chat.event.OrderEvent;
import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.My.adapter.MyOrderAdapter;
import com.ixvalia.yueme.My.model.OrderInfo;
import com.ixvalia.yueme.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment implements Observer
{
    private static final String TAG = MyOrderFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * page is the 1-based page to request. totalPage stays 0 until a response parses, so a
     * load-more before that moves page from 1 to 2, and since 2 > 0 it only shows the last-page
     * toast.
     */
    private int page = 1,totalPage;
    private MyOrderAdapter adapter;
    private ListView lv_content;
    public PullToRefreshLayout ptrl;

    public static MyOrderFragment newInstance(String param1, String param2)
    {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_order, container, false);
    }

    @Override
    protected void initView(View view)
    {
        lv_content = (ListView) view.findViewById(R.id.lv_content);
        lv_content.addHeaderView(new ViewStub(getContext()));
        adapter = new MyOrderAdapter(getContext(), this);
        lv_content.setAdapter(adapter);
        lv_content.addFooterView(new ViewStub(getContext()));

        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
                doRefresh(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
                doAdd(pullToRefreshLayout);
            }
        });
    }

    @Override
    protected void initData()
    {
        // Paired with deleteObserver in onDestroy; without that removal the singleton would keep
        // referencing and notifying this fragment after it is gone.
        OrderEvent.getInstance().addObserver(this);
        // null because no pull gesture is in progress, so notifyHide has no indicator to finish.
        doRefresh(null);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        OrderEvent.getInstance().deleteObserver(this);
    }

    /**
     * 获取订单数据
     */
    public void getData(final boolean isRefresh, @Nullable final PullToRefreshLayout pullToRefreshLayout) {
        // page is read when the URL is built, so callers set it first; the handlers use isRefresh,
        // not page, to choose between replacing and appending.
        new HttpAsyncTask() {
            @Override
            public void onFail(String error)
            {
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (!isRefresh) page--;
                notifyHide(isRefresh, pullToRefreshLayout);
                showToast(error);
            }

            @Override
            public void onSuccess(Object result) {
                // A JSONArray body is taken as no orders. A refresh empties the list, while a
                // load-more leaves it as it was, with page still advanced.
                if (result instanceof JSONArray)
                {
                    notifyHide(isRefresh, pullToRefreshLayout);
                    if (isRefresh)
                    {
                        adapter.datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else
                {
                    try {
                        JSONObject res = new JSONObject(result.toString());
                        // A refresh replaces the list and a load-more appends to it. Any
                        // JSONException skips the rest, including the totalPage update; the pull
                        // indicator is then finished in the catch.
                        List<OrderInfo> list = com.alibaba.fastjson.JSONArray.parseArray(res.getJSONArray("data").toString(), OrderInfo.class);
                        if (isRefresh)
                            adapter.datas = list;
                        else
                            adapter.datas.addAll(list);
                        adapter.notifyDataSetChanged();
                        notifyHide(isRefresh, pullToRefreshLayout);
                        // Read as a string and parsed, so the server's "pages.totalPage" value
                        // must hold digits.
                        totalPage = Integer.parseInt(res.getJSONObject("pages").getString("totalPage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyHide(isRefresh, pullToRefreshLayout);
                    }
                }
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_ORDER_LIST + "&page=" + page, null);
    }

    /**
     * 刷新数据
     */
    public void doRefresh(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        page = 1;
        getData(true, pullToRefreshLayout);
    }

    /**
     * 新增的数据
     */
    public void doAdd(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        // Incremented before the check: with totalPage 3 and page 3, page becomes 4, a toast is
        // shown and no request is sent. page is not decremented then, so it keeps rising until
        // doRefresh resets it to 1; only a failed request gives its page back.
        page++;
        if (page > totalPage)
        {
            notifyHide(false, pullToRefreshLayout);
            showToast("已到最底页");
        } else
        {
            getData(false, pullToRefreshLayout);
        }
    }

    /**
     * 停止刷新
     */
    private void notifyHide(boolean isRefresh, @Nullable PullToRefreshLayout pullToRefreshLayout) {
        // Loads started from initData or from an OrderEvent pass null and have no indicator to
        // stop.
        if (pullToRefreshLayout == null)
            return;
        if (isRefresh)
            pullToRefreshLayout.refreshFinish(0);
        else
            pullToRefreshLayout.loadmoreFinish(0);
    }

    private void showToast(String title)
    {
        T.s(title);
    }

    @Override
    public void update(Observable o, Object arg)
    {
        if (o instanceof OrderEvent)
        {
            // No pull gesture started this refresh, so no indicator is passed.
            doRefresh(null);
        }
    }


}
