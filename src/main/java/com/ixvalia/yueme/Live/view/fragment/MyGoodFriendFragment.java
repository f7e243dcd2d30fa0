package com.ixvalia.yueme.Live.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.event.FriendAgreeEvent;
import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Global.views.customviews.PullableHeaderGridView;
import com.ixvalia.yueme.Live.adapter.MyGoodFriendPullabeHeaderGridViewAdapter;
import com.ixvalia.yueme.Live.model.FriendInfo;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.My.views.activity.UserInfoActivity;
import com.ixvalia.yueme.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyGoodFriendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyGoodFriendFragment extends BaseFragment implements Observer {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    PullableHeaderGridView MGF_pullableRecyclerView;
    PullToRefreshLayout ptrl;
    MyGoodFriendPullabeHeaderGridViewAdapter myGoodFriendPullabeHeaderGridViewAdapter;
    FriendInfo friendInfo = FriendInfo.getInstance();
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private int page = 1;
    private int totalPage;
    public MyGoodFriendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyGoodFriendFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MyGoodFriendFragment newInstance(String param1, String param2) {
        MyGoodFriendFragment fragment = new MyGoodFriendFragment();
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
        return inflater.inflate(R.layout.fragment_my_good_friend, container, false);
    }

    @Override
    protected void initView(View view) {
        MGF_pullableRecyclerView = view.findViewById(R.id.MGF_pullableRecyclerView);
        ptrl = view.findViewById(R.id.ptrl);
        myGoodFriendPullabeHeaderGridViewAdapter = new MyGoodFriendPullabeHeaderGridViewAdapter(getContext());
        // One column until data arrives; a non-empty response switches to two.
        MGF_pullableRecyclerView.setNumColumns(1);
        MGF_pullableRecyclerView.setAdapter(myGoodFriendPullabeHeaderGridViewAdapter);
    }

    @Override
    protected void initData() {
        // Reloads page 1 whenever a friend request is agreed; the observer is removed in
        // onDestroy.
        FriendAgreeEvent.getInstance().addObserver(this);
        getData(1);
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The request URL reads this field, so it must be reset before getData runs.
                page = 1;
                getData(1);
                // Called as soon as the request starts, so the refresh indicator ends before the
                // data arrives.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is raised before the check and lowered again past the end. With
                // totalPage 3 and page 3, a pull shows the end toast, sends nothing and leaves page
                // at 3. totalPage is 0 until the first object result, so every pull before then
                // lands in the end branch.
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
        myGoodFriendPullabeHeaderGridViewAdapter.setOnItemClickListener(new MyGoodFriendPullabeHeaderGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                UserInfo userInfo = new UserInfo();
                // Id and sex arrive as strings; a non-numeric value throws NumberFormatException
                // here.
                userInfo.setUser_id(Integer.parseInt(myGoodFriendPullabeHeaderGridViewAdapter.list.get(position).getFriend_id()));
                userInfo.setHead_url(myGoodFriendPullabeHeaderGridViewAdapter.list.get(position).getHead_url());
                userInfo.setSex(Integer.parseInt(myGoodFriendPullabeHeaderGridViewAdapter.list.get(position).getSex()));
                userInfo.setNickname(myGoodFriendPullabeHeaderGridViewAdapter.list.get(position).getNickname());
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("user", userInfo);
                // Same value as the request code given to startActivityForResult below.
                mBundle.putInt("requestCode", 4);
                intent.putExtras(mBundle);
                intent.setClass(getContext(), UserInfoActivity.class);
                startActivityForResult(intent, 4);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FriendAgreeEvent.getInstance().deleteObserver(this);
    }

    /**
     * Fetches the page held in the page field, not one passed in; loadType only picks the mode. 1
     * replaces the list and any other value appends to it, so callers set page before calling.
     */
    private void getData(final int loadType) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // A JSONArray result is treated as an empty friend list: the list is cleared and
                // the grid drops to one column. Any other result is parsed as FriendInfo and shown
                // in two columns.
                if (!(result instanceof JSONArray)) {
                    friendInfo = JSONObject.parseObject(result.toString(), FriendInfo.class);
                    if (loadType == 1) {
                        MGF_pullableRecyclerView.setNumColumns(2);
                        myGoodFriendPullabeHeaderGridViewAdapter.list.clear();
                        myGoodFriendPullabeHeaderGridViewAdapter.list.addAll(friendInfo.getData());
                        myGoodFriendPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                    } else {
                        myGoodFriendPullabeHeaderGridViewAdapter.list.addAll(friendInfo.getData());
                        myGoodFriendPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                    }
                    // Set only for object results, so an array result keeps the previous page
                    // count.
                    totalPage = Integer.parseInt(friendInfo.getPages().getTotalPage());
                } else {
                    myGoodFriendPullabeHeaderGridViewAdapter.list.clear();
                    MGF_pullableRecyclerView.setNumColumns(1);
                    myGoodFriendPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String error) {

            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_FRIENDLIST + "&page=" + page, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads from page 1 whenever the user page returns, whatever the request or result code.
        page = 1;
        getData(1);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof FriendAgreeEvent) {
            page = 1;
            getData(1);
        }
    }
}
