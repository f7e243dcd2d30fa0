package com.ixvalia.yueme.Live.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Global.views.customviews.PullableHeaderGridView;
import com.ixvalia.yueme.Live.adapter.MyWatchlistPullabeHeaderGridViewAdapter;
import com.ixvalia.yueme.Live.model.FollowInfo;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.My.views.activity.UserInfoActivity;
import com.ixvalia.yueme.R;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyWatchlistFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyWatchlistFragment extends BaseFragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private PullableHeaderGridView MW_pullableRecyclerView;
    private PullToRefreshLayout ptrl;
    private MyWatchlistPullabeHeaderGridViewAdapter myWatchlistPullabeHeaderGridViewAdapter;
    private FollowInfo followInfo = FollowInfo.getInstance();
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private int page = 1;
    private int totalPage;
    public MyWatchlistFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyWatchlistFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MyWatchlistFragment newInstance(String param1, String param2) {
        MyWatchlistFragment fragment = new MyWatchlistFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_watchlist, container, false);
    }

    @Override
    protected void initView(View view) {
        MW_pullableRecyclerView = view.findViewById(R.id.MW_pullableRecyclerView);
        ptrl = view.findViewById(R.id.ptrl);
        myWatchlistPullabeHeaderGridViewAdapter = new MyWatchlistPullabeHeaderGridViewAdapter(getContext());
        // Starts with one column; a non-empty response switches to two.
        MW_pullableRecyclerView.setNumColumns(1);
        MW_pullableRecyclerView.setAdapter(myWatchlistPullabeHeaderGridViewAdapter);
    }

    @Override
    protected void initData() {
        getData(1);
        myWatchlistPullabeHeaderGridViewAdapter.setOnItemClickListener(new MyWatchlistPullabeHeaderGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                UserInfo userInfo = new UserInfo();
                // The entry's follow id is stored with setFollow_id, not setUser_id. Id and sex
                // are strings here, and a non-numeric value throws NumberFormatException.
                userInfo.setFollow_id(Integer.parseInt(myWatchlistPullabeHeaderGridViewAdapter.list.get(position).getFollow_id()));
                userInfo.setHead_url(myWatchlistPullabeHeaderGridViewAdapter.list.get(position).getHead_url());
                userInfo.setSex(Integer.parseInt(myWatchlistPullabeHeaderGridViewAdapter.list.get(position).getSex()));
                userInfo.setNickname(myWatchlistPullabeHeaderGridViewAdapter.list.get(position).getNickname());
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("user", userInfo);
                // Matches the request code passed to startActivityForResult below.
                mBundle.putInt("requestCode", 0);
                intent.putExtras(mBundle);
                intent.setClass(getContext(), UserInfoActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The URL is built from this field, so it is reset before the request.
                page = 1;
                getData(1);
                // Runs right after the request starts, not when it completes.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Page is raised before the check and lowered again past the end. With totalPage 2
                // and page 2, a pull shows the end toast, requests nothing and leaves page at 2.
                // totalPage stays 0 until the first object result, so pulls before then all end
                // here.
                page++;
                if (page > totalPage) {
                    page--;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    Toast.makeText(getContext(), "已到最底页", Toast.LENGTH_SHORT).show();
                } else {
                    getData(0);
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });
    }

    /**
     * Fetches the page held in the page field; loadType only chooses the mode. 1 replaces the list and
     * any other value appends, so callers set page first.
     */
    private void getData(final int loadType) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // A JSONArray result counts as an empty watchlist: the list is cleared and the
                // grid drops to one column. Any other result is parsed as FollowInfo and shown in
                // two columns.
                if (!(result instanceof JSONArray)) {
                    followInfo = JSONObject.parseObject(result.toString(), FollowInfo.class);
                    if (loadType == 1) {
                        MW_pullableRecyclerView.setNumColumns(2);
                        myWatchlistPullabeHeaderGridViewAdapter.list.clear();
                        myWatchlistPullabeHeaderGridViewAdapter.list.addAll(followInfo.getData());
                        myWatchlistPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                    } else {
                        myWatchlistPullabeHeaderGridViewAdapter.list.addAll(followInfo.getData());
                        myWatchlistPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                    }
                    // Updated only for object results, so an array result keeps the earlier page
                    // count.
                    totalPage = Integer.parseInt(followInfo.getPages().getTotalPage());
                } else {
                    myWatchlistPullabeHeaderGridViewAdapter.list.clear();
                    MW_pullableRecyclerView.setNumColumns(1);
                    myWatchlistPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.USER_ATTENTION + "&page=" + page, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the user page reloads from page 1, whatever the codes.
        page = 1;
        getData(1);
    }
}
