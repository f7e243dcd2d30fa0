/*
 * Builds a search filter screen for sex, city, one age range and one content type, then returns
 * the choices to the caller with result code 4. Each choice is saved in SharedPreferences as it is
 * made, and datePreset reads it back on the next visit. The age list and the content grid are
 * adapters over one-element selection lists that the click handlers change before notifying.
 * Content items come from an async HTTP request. City selection goes through SelectCityActivity,
 * whose code 3 result updates the label and the stored city.
 */
package com.ixvalia.yueme.Live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixvalia.yueme.Global.adapters.OverbookingGridviewAdapter;
import com.ixvalia.yueme.Global.adapters.SearchSecyclerViewAdapters;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.My.model.YueMeContent;
import com.ixvalia.yueme.R;

import java.util.ArrayList;

/**
 * 约觅搜索界面
 */
public class YuemeSearchActivity extends BaseActivty implements View.OnClickListener {
    TextView tv_ctiy, countersign;
    RadioButton Search_bx, Search_nan, Search_nv;
    RecyclerView ymsearch_recyclerView;
    public SearchSecyclerViewAdapters searchSecyclerViewAdapters;
    LinearLayoutManager mLayoutManager;
    GridView overbooking_gridview;
    OverbookingGridviewAdapter overbookingGridviewAdapter;
    /**
     * 年龄集合
     */
    /**
     * 内容集合
     */
    ArrayList<Integer> selectedAges, selectedContents;
    /**
     * sex holds "" for any, "1" or "2", matching the three radio buttons and the stored "sex"
     * value.
     */
    String sex = "", age = "", city = "";
    /**
     * Indexed by the age list position; each entry is "min;max" and index 0 means no age limit, so
     * position 2 sends "20;25".
     */
    String ageRanges[] = {"", "0;20", "20;25", "25;30", "30;35", "35;1000"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("约觅筛选");
    }


    @Override
    protected void initData() {
        ymsearch_recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        // The age ranges scroll as a single horizontal row.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ymsearch_recyclerView.setLayoutManager(mLayoutManager);
        ymsearch_recyclerView.setAdapter(searchSecyclerViewAdapters);

    }

    @Override
    protected void setListener() {
        setBackListener(null);
        tv_ctiy.setOnClickListener(this);
        Search_bx.setOnClickListener(this);
        Search_nan.setOnClickListener(this);
        Search_nv.setOnClickListener(this);
        countersign.setOnClickListener(this);
        //年龄设置
        searchSecyclerViewAdapters.setOnItemClickListener(new SearchSecyclerViewAdapters.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectAge(position);
                // The stored index is restored by datePreset next time. It must stay a valid index
                // into ageRanges.
                SharedPreferencesHelper.getInstance(getContext()).putInt("position_1", position);
                searchSecyclerViewAdapters.notifyDataSetChanged();
            }
        });
        //内容设置
        overbooking_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check runs after the toggle, so tapping the selected item clears it and
                // saves Integer.MIN_VALUE, which datePreset reads as no content choice.
                toggleContent(position);
                if (selectedContents.size() == 0) {
                    SharedPreferencesHelper.getInstance(getContext()).putInt("position_2", Integer.MIN_VALUE);
                } else {
                    SharedPreferencesHelper.getInstance(getContext()).putInt("position_2", position);
                }
                overbookingGridviewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initView() {

        tv_ctiy = (TextView) findViewById(R.id.tv_ctiy);
        countersign = (TextView) findViewById(R.id.countersign);
        ymsearch_recyclerView = (RecyclerView) findViewById(R.id.YMSearch_recyclerView);
        overbooking_gridview = (GridView) findViewById(R.id.overbooking_gridview);
        Search_bx = (RadioButton) findViewById(R.id.Search_bx);
        Search_nan = (RadioButton) findViewById(R.id.Search_nan);
        Search_nv = (RadioButton) findViewById(R.id.Search_nv);

        selectedAges = new ArrayList<Integer>();
        selectedContents = new ArrayList<Integer>();
        datePreset();
        getContent();

        searchSecyclerViewAdapters = new SearchSecyclerViewAdapters(this, selectedAges);
        overbookingGridviewAdapter = new OverbookingGridviewAdapter(this, selectedContents);
        overbooking_gridview.setAdapter(overbookingGridviewAdapter);


    }

    private void datePreset() {
        // Integer.MIN_VALUE is taken as no stored age; the screen then starts with position 0, the
        // unlimited range.
        if (SharedPreferencesHelper.getInstance(getContext()).getInt("position_1") == Integer.MIN_VALUE) {
            selectedAges.add(0);
        } else {
            selectedAges.add(SharedPreferencesHelper.getInstance(getContext()).getInt("position_1"));
        }
        // Only a non-empty stored city replaces the label's layout text.
        if (!SharedPreferencesHelper.getInstance(getContext()).getString("city").equals("") ) {
            tv_ctiy.setText(SharedPreferencesHelper.getInstance(getContext()).getString("city"));
        }
        // A stored content index is restored even though the content list has not arrived yet;
        // countersign checks it against the adapter's count before use.
        if (SharedPreferencesHelper.getInstance(getContext()).getInt("position_2") != Integer.MIN_VALUE){
            selectedContents.add(SharedPreferencesHelper.getInstance(getContext()).getInt("position_2"));
        }

        // Only "1" and "2" can reach the switch, since an empty stored value skips it and leaves
        // the radio buttons as the layout sets them.
        if (!SharedPreferencesHelper.getInstance(getContext()).getString("sex").equals("")){
            switch (SharedPreferencesHelper.getInstance(getContext()).getString("sex")){
                case "":
                    Search_bx.setChecked(true);
                    sex = "";
                    break;
                case "1":
                    Search_nan.setChecked(true);
                    sex = "1";
                    break;
                case "2":
                    Search_nv.setChecked(true);
                    sex = "2";
                    break;
            }
        }

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_yueme_search);
    }

    private void selectAge(int position) {


        // Tapping the selected age keeps it; any other position replaces it, so exactly one age
        // stays selected.
        if (selectedAges.contains(position)) {
        } else {
            selectedAges.clear();
            selectedAges.add(position);
        }
    }

    private void toggleContent(int position) {

        // Single choice that can be cleared: tapping the current item empties the list, and
        // tapping another replaces it.
        if (selectedContents.contains(position)) {
            selectedContents.clear();
        } else {
            selectedContents.clear();
            selectedContents.add(position);
        }
    }

    /**
     * 获取内容集合
     */
    private void getContent() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // Replaces the adapter's list with the parsed JSON array of YueMeContent and
                // redraws the grid.
                overbookingGridviewAdapter.mList = JSONArray.parseArray(result.toString(), YueMeContent.class);
                overbookingGridviewAdapter.notifyDataSetChanged();
            }

            // On failure the grid keeps its current list.
            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_YUEMECONTENT, null);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Search_bx:
                sex = "";
                SharedPreferencesHelper.getInstance(getContext()).putString("sex", sex);
                break;
            case R.id.Search_nan:
                sex = "1";
                SharedPreferencesHelper.getInstance(getContext()).putString("sex", sex);
                break;
            case R.id.Search_nv:
                sex = "2";
                SharedPreferencesHelper.getInstance(getContext()).putString("sex", sex);
                break;
            case R.id.tv_ctiy:
                // Only the result code is checked on return; the request code 8 is not used in
                // onActivityResult.
                Intent intent = new Intent(getContext(), SelectCityActivity.class);
                intent.putExtra("requestCode", 8);
                startActivityForResult(intent, 8);
                break;
            case R.id.countersign:
                Intent intent1 = new Intent();
                intent1.putExtra("sex", sex);
                // "全部城市" comes back from SelectCityActivity as a real name, so it is mapped to an
                // empty city, meaning no city filter.
                if (tv_ctiy.getText().equals("全部城市")) {
                    intent1.putExtra("city", "");
                } else {
                    intent1.putExtra("city", tv_ctiy.getText().toString());
                }
                // selectedAges is never emptied by selectAge, so this branch mainly covers a list
                // that starts empty.
                if (selectedAges.size() == 0) {
                    intent1.putExtra("age", "");
                } else {
                    intent1.putExtra("age", ageRanges[selectedAges.get(0)]);
                }
                // A restored index past the fetched list (not fetched yet, failed or shorter now)
                // sends no content, as no selection does.
                if (selectedContents.size() == 0 || selectedContents.get(0) >= overbookingGridviewAdapter.getCount()) {
                    intent1.putExtra("content", "");
                } else {
                    // Sends the content name, not its index.
                    intent1.putExtra("content", overbookingGridviewAdapter.mList.get(selectedContents.get(0)).getName());
                }
                // Result code 4 carries "sex", "city", "age" and "content", each empty when that
                // filter is not set.
                setResult(4, intent1);
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 3 is what SelectCityActivity sets on both of its selection paths; the city is
        // stored too, so datePreset shows it next time.
        if (resultCode == 3) {
            tv_ctiy.setText(data.getStringExtra("city"));
            SharedPreferencesHelper.getInstance(getContext()).putString("city", tv_ctiy.getText().toString());
        }
    }
}
