/*
 * Shows a selectable city list grouped into hot cities, an "all cities" entry, every city sorted
 * by pinyin initial, and an "other cities" entry, and returns the chosen name to the caller.
 * initView calls initViews, which builds SourceDateList from string resources, sorts it, inserts
 * the fixed groups, and binds it to a SortAdapter. The side bar scrolls the list to a group or
 * initial letter. A row tap, or the adapter's own item callback set in setListener, finishes the
 * activity with result code 3 and a "city" extra; YuemeSearchActivity reads that result.
 */
package com.ixvalia.yueme.Live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.views.customviews.YueMeServiceActivity;
import com.ixvalia.yueme.Live.adapter.SortAdapter;
import com.ixvalia.yueme.Live.model.SortModel;
import com.ixvalia.yueme.Live.presenters.CharacterParser;
import com.ixvalia.yueme.Live.presenters.PinyinComparator;
import com.ixvalia.yueme.Live.presenters.SideBar;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCityActivity extends BaseActivty  {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;   //数据源
    /**
     * Holds hot cities first, then the "全部城市" entry, then the sorted cities, then the "其他城市"
     * entry.
     */
    private List<SortModel> SourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    /**
     * Order matters: the cities must be sorted before the hot and fixed entries are inserted, so
     * that those entries keep their positions and are not mixed in by the comparator.
     */
    private void initViews() {
        characterParser = com.ixvalia.yueme.Live.presenters.CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Group labels map to the adapter's row types: 0 is hot, 1 is all cities and 3 is
                // other cities. Any other label is treated as a letter, and its first char is
                // matched against section letters.
                switch (s){
                    case "热门":
                        //获取第一次热门出现的position
                        int hot_position = adapter.getPositionForType(0);
                        // -1 means no row of that type exists, so the list is left where it is.
                        if (hot_position != -1){
                            sortListView.setSelection(hot_position);
                        }
                        break;
                    case "全部":
                        int all_position = adapter.getPositionForType(1);
                        if (all_position != -1) {
                            sortListView.setSelection(all_position);
                        }
                        break;
                    case "其他":
                        int other_position = adapter.getPositionForType(3);
                        if (other_position != -1) {
                            sortListView.setSelection(other_position);
                        }
                        break;
                    default:
                        //该字母首次出现的位置
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            sortListView.setSelection(position);
                        }
                        break;

                }

            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent only carries data back to the caller: the code 3 result with the
                // row's name as "city".
                Intent intent = new Intent(getContext(), YueMeServiceActivity.class);
                intent.putExtra("city",adapter.list.get(position).getName());
                setResult(3,intent);
                finish();
            }
        });

        //返回所有城市数据
        SourceDateList =filledData(getResources().getStringArray(R.array.dates));
        //根据a-z 进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);

        //获取热门城市数据
        filledHotData(getResources().getStringArray(R.array.hot));

        //添加type为1的数据
        filledAllData();

        //添加Other城市数据
        filledOtherData();

        adapter = new SortAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);

    }

    //设置其他城市
    private void filledOtherData() {
        SortModel sortModel = new SortModel();
        sortModel.setName("其他城市");
        sortModel.setSortLetters("其他城市");
        sortModel.setType(3);
        SourceDateList.add(sortModel);
    }

    //获取全部城市
    private void filledAllData() {
        SortModel sortModel = new SortModel();
        sortModel.setName("全部城市");
        sortModel.setSortLetters("全部城市");
        sortModel.setType(1);
        // Inserts right after the hot entries: with 3 hot cities they fill indices 0 to 2, so this
        // entry lands at index 3, just ahead of the sorted cities.
        SourceDateList.add(getResources().getStringArray(R.array.hot).length,sortModel);
    }


    /**
     * 获取热门城市数据
     * @param hots
     */
    private void filledHotData(String[] hots) {
        // Inserting at index i keeps the hot cities in their resource order at the front, ahead of
        // the sorted cities.
        for (int i =0;i<hots.length;i++){
            SortModel sortModel = new SortModel();
            sortModel.setName(hots[i]);
            sortModel.setSortLetters("热门城市");
            sortModel.setType(0);
            SourceDateList.add(i,sortModel);
        }

    }

     /* * 为ListView填充数据
     *
     * @param date
     * @return*/
    private List<SortModel> filledData(String[] date) {
        List<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            // 汉字转换成拼音
            String sortString = characterParser.getSpelling(date[i]).substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            }
            // Type 2 marks an ordinary city row, unlike hot (0), all (1) and other (3).
            sortModel.setType(2);
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr){
        List<SortModel> filterDateList = new ArrayList<>();

        if (TextUtils.isEmpty(filterStr)){
            // An empty filter reuses the full source list itself rather than a copy, so the sort
            // below reorders SourceDateList in place.
            filterDateList = SourceDateList;
        }else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList){
                String name = sortModel.getName();
                // A city matches when the filter appears anywhere in its name or when its pinyin
                // spelling starts with the filter.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSpelling(name).startsWith(filterStr.toString())){
                    filterDateList.add(sortModel);
                }
            }
        }
        //根据a-z排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        adapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String value) {
                // An empty value shows a toast and keeps the activity open; otherwise it returns
                // the same code 3 "city" result as a list row tap.
                if (TextUtils.isEmpty(value)) {
                    Toast.makeText(getContext(), "您填的城市不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getContext(), YueMeServiceActivity.class);
                    intent.putExtra("city",value);
                    setResult(3,intent);
                    finish();
                }

            }
        });

    }

    @Override
    protected void initView() {
        initViews();
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_select_city);
    }
}
