/*
 * Shows a pageable list of live streams topped by banners, filling one shared adapter from two
 * HTTP requests. initView wires pull-to-refresh to doRefresh and load-more to the next page;
 * initData attaches the adapter, loads page 1 and fetches the banners. page and totalPage are
 * shared state: page picks which page getData requests, and totalPage, taken from each list
 * response, bounds how far load-more can go. getData either replaces or extends the adapter's
 * list, depending on its refresh flag.
 */
package com.ixvalia.yueme.Live.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Global.views.customviews.PullableRecyclerviewLinear;
import com.ixvalia.yueme.Live.adapter.LivePullabeRecyclerViewAdapter;
import com.ixvalia.yueme.Live.model.Banner;
import com.ixvalia.yueme.Live.model.LiveInfo;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播列表 fragment
 */
public class LiveFirstFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = LiveFirstFragment.class.getSimpleName();

    private String mParam1;
    private String mParam2;
    private PullableRecyclerviewLinear live_pullableRecyclerViewLinear;
    /**
     * Holds both the live list (myList) and the banners; getData and getBanner each write into it
     * and notify it.
     */
    public LivePullabeRecyclerViewAdapter livePullabeRecyclerViewAdapter;
    private List<Banner> bannerList;
    private PullToRefreshLayout ptrl;
    /**
     * Page that getData requests, starting at 1; doRefresh resets it and onLoadMore advances it.
     */
    private int page = 1;
    /**
     * Page count from the last list response; it stays 0 until one arrives, so before that
     * load-more stays on page 1.
     */
    private int totalPage;

    public LiveFirstFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LiveFirstFragment.
     */
    public static LiveFirstFragment newInstance(String param1, String param2) {
        LiveFirstFragment fragment = new LiveFirstFragment();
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
        return inflater.inflate(R.layout.fragment_live_first, container, false);
    }

    /**
     * 初始化视图
     *
     * @param view
     */
    @Override
    protected void initView(View view) {
        JWLog.e(TAG, "initView");
        live_pullableRecyclerViewLinear = (PullableRecyclerviewLinear) view.findViewById(R.id.live_pullableRecyclerView);
        bannerList = new ArrayList<>();
        ptrl = ((PullToRefreshLayout) view.findViewById(R.id.ptrl));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                doRefresh();
                // Finish is reported as succeeded without waiting for getData's callbacks.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // page is advanced before the check and stepped back when past the end, so the
                // next pull asks for the same page again.
                page++;
                // For example, with totalPage 3 and page 3, page becomes 4, fails the check and
                // drops back to 3, and a toast is shown.
                if (page > totalPage) {
                    page--;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    Toast.makeText(getContext(), "已到最底页", Toast.LENGTH_SHORT).show();
                } else {
                    // 0 appends the next page to the rows already listed.
                    getData(0);
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                }
            }
        });
    }

    /**
     * 初始化相关工作
     */
    @Override
    protected void initData() {
        JWLog.e(TAG, "initData");
        livePullabeRecyclerViewAdapter = new LivePullabeRecyclerViewAdapter(getContext());
        live_pullableRecyclerViewLinear.setHasFixedSize(true);
        live_pullableRecyclerViewLinear.setLayoutManager(live_pullableRecyclerViewLinear.getLayoutManager());
        live_pullableRecyclerViewLinear.setAdapter(livePullabeRecyclerViewAdapter);
        // The list and banner requests run independently, and each result notifies the same
        // adapter.
        doRefresh();
        getBanner();
    }

    public void doRefresh() {
        page = 1;
        getData(1);
    }


    // refresh 为 1 时先清空列表，为 0 时追加
    private void getData(int refresh) {
        // The URL carries the current page, so callers set page before calling.
        new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                // A JSON array result empties the list, even during load-more; otherwise the
                // result must be a JSONObject with a data array and pages.totalPage.
                if (result instanceof JSONArray) {
                    livePullabeRecyclerViewAdapter.myList.clear();
                    livePullabeRecyclerViewAdapter.notifyDataSetChanged();
                } else {
                    JSONObject res = (JSONObject) result;
                    try {
                        JSONArray arr = res.getJSONArray("data");
                        if (refresh == 1)
                            livePullabeRecyclerViewAdapter.myList.clear();
                        livePullabeRecyclerViewAdapter.myList.addAll(com.alibaba.fastjson.JSONArray.parseArray(arr.toString(), LiveInfo.class));
                        livePullabeRecyclerViewAdapter.notifyDataSetChanged();
                        // totalPage is read as a string inside pages and parsed, so "3" becomes 3.
                        totalPage = Integer.parseInt(res.getJSONObject("pages").getString("totalPage"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_PLAYLIST + "&page=" + page, null);
    }

    private void getBanner() {
        new HttpAsyncTask() {

            @Override
            public void onSuccess(Object result) {
                // The banner response is parsed as one whole array and replaces bannerList before
                // it goes to the adapter.
                bannerList = com.alibaba.fastjson.JSONArray.parseArray(result.toString(), Banner.class);
                livePullabeRecyclerViewAdapter.setBannerList(bannerList);
                livePullabeRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_BANNER, null);
    }
}
