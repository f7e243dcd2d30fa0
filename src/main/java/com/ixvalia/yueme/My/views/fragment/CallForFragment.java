/*
 * Shows a paged list of OrderInfo records from the server in a ListView inside a
 * PullToRefreshLayout. Pull-down and any OrderEvent notification go through doRefresh, which sets
 * page to 1 and has getData replace the adapter's list. Pull-up goes through doAdd, which advances
 * page and has getData append, unless the new page is past totalPage. getData builds its URL from
 * the shared page field, and its reply handlers close the matching pull indicator through
 * notifyHide. The fragment subscribes to OrderEvent in initData and unsubscribes in onDestroy.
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
import com.ixvalia.yueme.My.adapter.MyCallForAdapter;
import com.ixvalia.yueme.My.model.OrderInfo;
import com.ixvalia.yueme.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class CallForFragment extends BaseFragment implements Observer {
    private static final String TAG = CallForFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Page for the next request: doRefresh resets it to 1 and doAdd advances it before getData
     * builds the URL, so getData always reads the value its caller just set.
     */
    int page = 1;
    /**
     * Page count taken from pages.totalPage in the last parsed object reply. It stays 0 until one
     * arrives, so a pull-up before then stops at doAdd's bound check without a request (page 2 >
     * 0).
     */
    int totalPage;
    private ListView lv_content;//内容控件
    public MyCallForAdapter adapter;//适配器
    public PullToRefreshLayout ptrl;//刷新组件

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CallForFragment.
     */
    public static CallForFragment newInstance(String param1, String param2) {
        CallForFragment fragment = new CallForFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CallForFragment() {
        // Required empty public constructor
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
        return inflater.inflate(R.layout.fragment_call_for, container, false);
    }

    @Override
    protected void initView(View view) {
        lv_content = (ListView) view.findViewById(R.id.lv_content);//初始化
        // The header stub counts as a ListView row, so list positions run one ahead of adapter
        // indexes.
        lv_content.addHeaderView(new ViewStub(getContext()));//设定列表头
        adapter = new MyCallForAdapter(getContext(), this);//适配器初始化和控件的绑定
        lv_content.setAdapter(adapter);//数据绑定
        lv_content.addFooterView(new ViewStub(getContext()));//设定列表底

        ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);//初始化
        //为刷新组建添加监听
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                doRefresh(pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                doAdd(pullToRefreshLayout);
            }
        });
    }

    @Override
    protected void initData() {
        // Registered here and removed in onDestroy; between the two, any OrderEvent notification
        // reloads page 1 through update.
        OrderEvent.getInstance().addObserver(this);//添加订单监听事件
        // Passing null makes notifyHide skip finishing a refresh, since no pull gesture started
        // this load.
        doRefresh(null);//刷新事件
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OrderEvent.getInstance().deleteObserver(this);
    }

    //请求数据
    public void getData(final boolean isRefresh, @Nullable final PullToRefreshLayout pullToRefreshLayout) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // A bare JSONArray reply carries no data object and no page count. On refresh it
                // empties the list; on load-more the list stays as it was. In both cases totalPage
                // keeps its old value.
                if (result instanceof JSONArray) {


                    notifyHide(isRefresh, pullToRefreshLayout);
                    if (isRefresh) {
                        adapter.datas.clear();
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    try {
                        JSONObject res = new JSONObject(result.toString());

                        // Only the data array goes to fastjson; the outer org.json object is still
                        // needed below for the page count.
                        List<OrderInfo> list = com.alibaba.fastjson.JSONArray.parseArray(res.getJSONArray("data").toString(), OrderInfo.class);
                        if (isRefresh) {
                            // Refresh swaps in the parsed list, while load-more appends to the
                            // current one; for example, 10 rows plus a page-2 reply of 10 rows
                            // gives 20.
                            adapter.datas = list;
                        } else {
                            adapter.datas.addAll(list);
                        }
                        adapter.notifyDataSetChanged();

                        notifyHide(isRefresh, pullToRefreshLayout);
                        // Each object reply updates the bound that doAdd checks, so a changed page
                        // count on the server takes effect on the next pull-up.
                        totalPage = Integer.parseInt(res.getJSONObject("pages").getString("totalPage"));


                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyHide(isRefresh, pullToRefreshLayout);
                    }

                }


            }

            @Override
            public void onFail(String error) {
                // A failed load-more gives its page back, so the next pull asks for it again.
                if (!isRefresh) page--;
                notifyHide(isRefresh, pullToRefreshLayout);
                showToast(error);

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_OTHER_ORDER_LIST + "&page=" + page, null);
    }

    /**
     * Closes the refresh or load-more indicator that matches the request type. A null layout, as
     * passed from initData or update, is left alone.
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

    public void doRefresh(@Nullable PullToRefreshLayout pullToRefreshLayout) {//刷新事件
        page = 1;
        getData(true, pullToRefreshLayout);
    }

    public void doAdd(@Nullable PullToRefreshLayout pullToRefreshLayout) {
        // The increment comes before the check. With totalPage 3 and page 3, the call moves page
        // to 4, finishes the pull and shows the toast without a request. Page keeps rising on
        // later pulls until doRefresh sets it back to 1.
        page++;
        if (page > totalPage) {
            notifyHide(false, pullToRefreshLayout);
            showToast("已到最底页");
            return;
        }
        getData(false, pullToRefreshLayout);
    }

    private void showToast(String title) {
        T.s(title);
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Any notification from OrderEvent, whatever obj holds, reloads from page 1.
        if (observable instanceof OrderEvent) {
            doRefresh(null);
        }
    }
}
