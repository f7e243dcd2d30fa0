/*
 * Shows a paged list of posts fetched from HttpConstants.GET_LEASEMARKET under a banner header. It
 * supports pull-down refresh, pull-up load-more, a search button that sets filters, and a tap on
 * an item that opens that poster's profile. getData builds a GET URL from the four filter fields
 * and the current page. Its response either replaces the adapter list in two columns (refresh) or
 * appends to it (load more), and records totalPage, which load-more uses as its upper bound.
 * Filters come back from YuemeSearchActivity through onActivityResult, which restarts from page 1.
 */
package com.ixvalia.yueme.Live.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvalia.yueme.Global.presenters.BaseFragment;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.Global.views.customviews.PullableHeaderGridView;
import com.ixvalia.yueme.Live.adapter.LiveThirdPullabeHeaderGridViewAdapter;
import com.ixvalia.yueme.Live.model.YuemeInfo;
import com.ixvalia.yueme.Live.view.activity.YuemeSearchActivity;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.My.views.activity.UserInfoActivity;
import com.ixvalia.yueme.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LiveThirdFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    PullableHeaderGridView pullableHeaderGridView;//约咩主页约咩单的视图
    /**
     * Replaced by the object parsed from each non-empty response, so it holds only the latest
     * page's data and paging info.
     */
    private YuemeInfo yuemeInfo = YuemeInfo.getInstance();//用于存储数据的类
    LiveThirdPullabeHeaderGridViewAdapter liveThirdPullabeHeaderGridViewAdapter;//约咩主页约咩单适配器
    /**
     * 1-based and sent as the page query parameter. Refresh and new filters set it back to 1;
     * load-more advances it.
     */
    private int page = 1;//页数

    /**
     * These four start empty, are URL-encoded into every request, and are replaced only by a
     * search result in onActivityResult.
     */
    private String sex = "";//单条信息所属性别
    private String age = "";//单条信息所属年龄
    private String city = "";//单条信息所属城市
    private String content = "";//单条内容

    private PullToRefreshLayout ptrl;
    private ImageView iv_yuemesearch; //Search定香按钮

    public LiveThirdFragment() {
        // Required empty public constructor
    }

    public static LiveThirdFragment newInstance(String param1, String param2) {
        LiveThirdFragment fragment = new LiveThirdFragment();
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
        return inflater.inflate(R.layout.fragment_live_third, container, false);
    }


    @Override
    protected void initView(View view) {

        iv_yuemesearch = (ImageView) view.findViewById(R.id.iv_yuemesearch);

        // The fragment itself is the click handler; onClick dispatches by view id.
        iv_yuemesearch.setOnClickListener(this);

        ptrl = (PullToRefreshLayout) view.findViewById(R.id.ptrl);
        pullableHeaderGridView = (PullableHeaderGridView) view.findViewById(R.id.LTF_pullableRecyclerView);
        liveThirdPullabeHeaderGridViewAdapter = new LiveThirdPullabeHeaderGridViewAdapter(getContext());
        // Starts with one column; getData switches to two when a refresh returns items and back to
        // one when a response has no items.
        pullableHeaderGridView.setNumColumns(1);
        //添加Header
        FrameLayout layout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_justpicture_pullablerecyclerview, null);
        ImageView iv_picuter = (ImageView) layout.findViewById(R.id.iv_picture);
        iv_picuter.setImageResource(R.mipmap.yueme_banner);
        pullableHeaderGridView.addHeaderView(layout);
        pullableHeaderGridView.setAdapter(liveThirdPullabeHeaderGridViewAdapter);


    }

    @Override
    protected void initData() {
        // The first load is treated as a refresh (load type 1), so it clears the list and sets two
        // columns.
        getData(1);

        liveThirdPullabeHeaderGridViewAdapter.setOnItemClickListener(new LiveThirdPullabeHeaderGridViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                UserInfo userInfo = new UserInfo();
                // Builds a UserInfo from the tapped post. user_id and sex arrive as strings and
                // are parsed to int, so a non-numeric value throws NumberFormatException.
                userInfo.setUser_id(Integer.parseInt(liveThirdPullabeHeaderGridViewAdapter.list.get(position).getUser_id()));
                userInfo.setHead_url(liveThirdPullabeHeaderGridViewAdapter.list.get(position).getHead_url());
                userInfo.setSex(Integer.parseInt(liveThirdPullabeHeaderGridViewAdapter.list.get(position).getSex()));
                userInfo.setNickname(liveThirdPullabeHeaderGridViewAdapter.list.get(position).getNickname());
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("user", userInfo);
                mBundle.putInt("requestCode",7);
                intent.putExtras(mBundle);
                intent.setClass(getContext(), UserInfoActivity.class);
                startActivityForResult(intent,0);
            }
        });


        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The request is asynchronous, so the refresh indicator is finished right away,
                // before the new data arrives.
                page = 1;
                getData(1);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is advanced before the bound check and stepped back after the toast. For
                // example, with totalPage 3 and page 3, the end toast shows, no request is sent and
                // the page stays 3. totalPage is 0 until the first response, so loading more
                // before that always shows the toast.
                page++;
                if (page > totalPage) {
                    page--;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    Toast.makeText(getContext(), "已到最底页", Toast.LENGTH_SHORT).show();
                } else {
                    // Load type 0 appends the next page to the current list instead of replacing
                    // it.
                    getData(0);
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });

        pullableHeaderGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The search button is shown only while the list is idle and hidden during any
                // scroll or fling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//空闲
                    iv_yuemesearch.setVisibility(View.VISIBLE);
                } else {
                    iv_yuemesearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_yuemesearch:
                Intent intent = new Intent(getContext(), YuemeSearchActivity.class);
                intent.putExtra("requestCode", 7);
                startActivityForResult(intent, 7);
                break;

        }
    }

    /**
     * Set only by a response with a non-empty data array; an empty or unparsable response leaves
     * the previous value in place.
     */
    private int totalPage;

    /**
     * 获取约咩定香发布列表
     * @param loadType 1 为刷新，其他为加载更多
     */
    private void getData(final int loadType) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                //判断是否有数据
                try {
                    // The raw response is parsed once here only to check for items. A JSON error
                    // returns without touching the list.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An empty data array clears the list and returns for either load type, so an
                    // empty load-more page also empties what was shown.
                    if (jsonArray.length() == 0) {
                        liveThirdPullabeHeaderGridViewAdapter.list.clear();
                        pullableHeaderGridView.setNumColumns(1);
                        liveThirdPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The full response is then mapped by fastjson onto YuemeInfo, which supplies both
                // the items and the page counts.
                yuemeInfo = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), YuemeInfo.class);
                if (loadType == 1) {
                    liveThirdPullabeHeaderGridViewAdapter.list.clear();
                    pullableHeaderGridView.setNumColumns(2);
                    liveThirdPullabeHeaderGridViewAdapter.list.addAll(yuemeInfo.getData());
                    liveThirdPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                    iv_yuemesearch.setVisibility(View.VISIBLE);
                } else {
                    liveThirdPullabeHeaderGridViewAdapter.list.addAll(yuemeInfo.getData());
                    liveThirdPullabeHeaderGridViewAdapter.notifyDataSetChanged();
                }
                // totalPage arrives as a string; for example, "3" gives 3, which lets load-more go
                // up to page 3.
                totalPage = Integer.parseInt(yuemeInfo.getPages().getTotalPage());
            }

            // Errors are ignored: the list, page and totalPage stay as they were.
            @Override
            public void onFail(String error) {

            }
        };
        try {
            // With empty filters and page 2, the URL is GET_LEASEMARKET +
            // "&sex=&city=&content=&age=&page=2". UTF-8 is a charset every Java runtime must
            // support, so the catch below is not reached in practice.
            httpAsyncTask.start(HttpConstants.NORMALGET, HttpConstants.GET_LEASEMARKET + "&sex=" + URLEncoder.encode(sex, "UTF-8") + "&city=" + URLEncoder.encode(city, "UTF-8")
                    + "&content=" + URLEncoder.encode(content, "UTF-8") + "&age=" + URLEncoder.encode(age, "UTF-8") + "&page=" + page, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code with result 4 applies the filters. data and its four extras must be
        // non-null here (YuemeSearchActivity always puts them); getData URL-encodes them.
        if (resultCode == 4) {
            city = data.getStringExtra("city");
            sex = data.getStringExtra("sex");
            age = data.getStringExtra("age");
            content = data.getStringExtra("content");
            // A new filter restarts paging and replaces the list with the filtered first page.
            page = 1;
            getData(1);
        }
    }
}
