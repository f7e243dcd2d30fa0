/*
 * Runs the search screen, which lists users matching a typed keyword, a sex choice, an extra
 * filter and an age range. Every filter change resets page to 1 and calls getData(1), which sends
 * one GET carrying all current filter values and replaces the result list. A pull-up load-more
 * raises page and calls getData(0), which appends the next page and stops once page passes the
 * totalPage from the last non-empty response. Tapping a result posts a follow request for that
 * user. initView must run before initData and setListener, because both use the views and adapters
 * it creates.
 */
package com.ixvalia.yueme.Global.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalia.yueme.Global.adapters.SearchPullableRecylerViewAdapters;
import com.ixvalia.yueme.Global.adapters.SearchSecyclerViewAdapters;
import com.ixvalia.yueme.Global.model.SearchInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.JustUploadRecyclerview;
import com.ixvalia.yueme.Global.views.customviews.PullToRefreshLayout;
import com.ixvalia.yueme.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */

public class SearchActivity extends BaseActivty implements View.OnClickListener {


    EditText et_content;
    RadioButton Search_bx;
    RadioButton Search_nan;
    RadioButton Search_nv;
    RadioButton Search_qx;
    RadioButton Search_ky;
    RadioButton Search_smrz;
    TextView search_btn;
    RecyclerView Search_recyclerView;
    JustUploadRecyclerview Search_justUploadRecyclerView;
    PullToRefreshLayout ptrl;
    /**
     * Holds the index of the selected age entry and is shared with the horizontal adapter; it
     * starts at 0, the entry whose ageRanges value is empty.
     */
    ArrayList<Integer> selectContent;
    public SearchSecyclerViewAdapters searchSecyclerViewAdapters;
    SearchPullableRecylerViewAdapters searchPullableRecylerViewAdapters;
    LinearLayoutManager mLayoutManager;
    TextView tv_hint;

    /**
     * Replaced by the parsed body of each non-empty search response.
     */
    SearchInfo searchInfo = SearchInfo.getInstance();

    /**
     * Filter values sent with every request; an empty string sends the parameter with no value,
     * and only key is URL-encoded.
     */
    String key = "";
    String sex = "";
    String extraFilter = "";
    String age = "";
    /**
     * Indexed by the tapped age-list position: position 0 sends an empty age and position 2 sends
     * age=20;25.
     */
    String[] ageRanges = {"", "0;20", "20;25", "25;30", "30;35", "35;1000"};

    int page = 1;
    /**
     * Stays 0 until the first non-empty response, so a load-more before then moves page to 2 and
     * takes the bottom-of-list branch.
     */
    int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        tv_hint = (TextView)findViewById(R.id.tv_hint);
        Search_bx = (RadioButton) findViewById(R.id.Search_bx);
        Search_nan = (RadioButton) findViewById(R.id.Search_nan);
        Search_nv = (RadioButton) findViewById(R.id.Search_nv);
        Search_qx = (RadioButton) findViewById(R.id.Search_qx);
        Search_ky = (RadioButton) findViewById(R.id.Search_ky);
        Search_smrz = (RadioButton) findViewById(R.id.Search_smrz);
        search_btn = (TextView) findViewById(R.id.search_btn);
        Search_recyclerView = (RecyclerView) findViewById(R.id.Search_recyclerView);
        Search_justUploadRecyclerView = (JustUploadRecyclerview) findViewById(R.id.Search_justUploadRecyclerView);
        ptrl = (PullToRefreshLayout) findViewById(R.id.ptrl);

        selectContent = new ArrayList<>();
        // Marks position 0 as selected at start, matching the empty initial age.
        selectContent.add(0);
        searchSecyclerViewAdapters = new SearchSecyclerViewAdapters(this, selectContent);
        searchPullableRecylerViewAdapters = new SearchPullableRecylerViewAdapters(getContext());
    }

    @Override
    protected void initData() {
        Search_recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        Search_recyclerView.setLayoutManager(mLayoutManager);
        Search_recyclerView.setAdapter(searchSecyclerViewAdapters);


        // No title image at start; getData later picks one when a search returns nothing.
        searchPullableRecylerViewAdapters.setTitleResId(0);

        Search_justUploadRecyclerView.setHasFixedSize(true);
        Search_justUploadRecyclerView.setLayoutManager(Search_justUploadRecyclerView.getLayoutManager());
        Search_justUploadRecyclerView.setAdapter(searchPullableRecylerViewAdapters);
    }

    @Override
    protected void setListener() {
        Search_bx.setOnClickListener(this);
        Search_nan.setOnClickListener(this);
        Search_nv.setOnClickListener(this);
        Search_qx.setOnClickListener(this);
        Search_ky.setOnClickListener(this);
        Search_smrz.setOnClickListener(this);
        search_btn.setOnClickListener(this);

        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // page is raised before the check and is not lowered again. With totalPage 3 and
                // page 3, it becomes 4, which is over the limit, so only the toast shows. The next
                // filter change resets page to 1.
                page = page + 1;
                if (page > totalPage) {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    Toast.makeText(getContext(), "已到最底页", Toast.LENGTH_SHORT).show();

                } else {
                    getData(0);
                    // The refresh footer is finished as soon as the request starts, not when its
                    // response arrives.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });

        searchSecyclerViewAdapters.setOnItemClickListener(new SearchSecyclerViewAdapters.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // An age tap starts a new search from page 1 using the range at that position.
                page = 1;
                age = ageRanges[position];
                selectToggle(position);
                getData(1);
            }
        });

        searchPullableRecylerViewAdapters.setOnItemClickListener(new SearchPullableRecylerViewAdapters.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                modifyAttention(position);
            }
        });

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint is visible only while the field is empty.
                if (TextUtils.isEmpty(s)) {
                    tv_hint.setVisibility(View.VISIBLE);
                } else {
                    tv_hint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh search, and that includes clearing the field.
                page = 1;
                key = s.toString();
                getData(1);
            }
        });

    }

    private void modifyAttention(int position) {
        JSONObject obj = new JSONObject();
        try {
            // The follow target is the tapped row's user id. A successful response changes nothing
            // on screen.
            obj.put("follow_id", searchPullableRecylerViewAdapters.list.get(position).getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.ATTENTION, obj);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_search);
    }

    private void selectToggle(int position) {
        // The list is redrawn only when the selection actually changes. The selection holds at
        // most one index.
        if (!selectContent.contains(position)) {
            selectContent.clear();
            selectContent.add(position);
            searchSecyclerViewAdapters.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Applies to every button. For search_btn, setText("") fires afterTextChanged, so a page-1
        // search starts just before the activity finishes.
        page = 1;
        switch (v.getId()) {
            case R.id.search_btn:
                et_content.setText("");
                finish();

                break;
            case R.id.Search_bx:
                // The three sex buttons send "", "1" or "2".
                sex = "";
                getData(1);
                break;
            case R.id.Search_nan:
                sex = "1";
                getData(1);
                break;
            case R.id.Search_nv:
                sex = "2";
                getData(1);
                break;
            case R.id.Search_qx:
                // extraFilter goes out as the "else" parameter: "", "lease" or "auth".
                extraFilter = "";
                getData(1);
                break;
            case R.id.Search_ky:
                extraFilter = "lease";
                getData(1);
                break;
            case R.id.Search_smrz:
                extraFilter = "auth";
                getData(1);
                break;

            default:
                break;
        }
    }


    /**
     * mode 1 replaces the result list, used for a new search from page 1; any other mode appends
     * the page, used by load-more. Each request uses the key, sex, extraFilter, age and page values
     * current at the time of the call; the typed key goes URL-encoded.
     */
    private void getData(final int mode) {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {


                try {
                    // An empty data array clears the list and returns before totalPage is read. If
                    // no filter is set, the title image is cleared; otherwise the no-results image
                    // is shown.
                    if (new JSONObject(result.toString()).getJSONArray("data").length() == 0) {
                        searchPullableRecylerViewAdapters.list.clear();
                        searchPullableRecylerViewAdapters.notifyDataSetChanged();
                        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(sex) && TextUtils.isEmpty(extraFilter) && TextUtils.isEmpty(age)) {
                            searchPullableRecylerViewAdapters.setTitleResId(0);
                        }else{
                            searchPullableRecylerViewAdapters.setTitleResId(R.mipmap.wusousuojieguo);

                        }
                        return;
                    }
                } catch (JSONException e) {
                    // On a JSON parse error, control falls through to the full parse below.
                    e.printStackTrace();
                }

                searchInfo = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), SearchInfo.class);
                if (mode == 1) {
                    searchPullableRecylerViewAdapters.list.clear();
                    // After the old list is cleared, the adapter takes the parsed list itself, so
                    // later appends go into that list.
                    searchPullableRecylerViewAdapters.list = searchInfo.getData();
                    searchPullableRecylerViewAdapters.notifyDataSetChanged();
                } else {
                    searchPullableRecylerViewAdapters.list.addAll(searchInfo.getData());
                    searchPullableRecylerViewAdapters.notifyDataSetChanged();
                }

                // totalPage comes as a string inside the response's pages object.
                totalPage = Integer.parseInt(searchInfo.getPages().getTotalPage());

            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_SEARCH + "&key=" + Uri.encode(key) + "&sex=" + sex + "&else=" + extraFilter + "&age=" + age + "&page=" + page, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Handles request code 6 with result code 0. The row at the returned position gets its
            // is_follow set to the returned attention value as text, and then the list is redrawn.
            if (requestCode == 6 && resultCode == 0) {
                int position = data.getIntExtra("position", Integer.MIN_VALUE);
                int is_follow = data.getIntExtra("attention", Integer.MIN_VALUE);


                SearchInfo.DataBean info = searchPullableRecylerViewAdapters.list.get(position);
                info.setIs_follow(is_follow + "");
                searchPullableRecylerViewAdapters.notifyDataSetChanged();
            }
        }
    }

}
