/*
 * Shows a column of day rows, marks the ones passed in the "dates" extra, and returns the selected
 * indices, sorted, under "result" with result code 1. Each entry in datas is a child index of
 * ll_choose_date. A row shows as selected when its background is cleared and its second child is
 * visible. Clicks toggle a row in and out of datas, and both the title-bar back and the system
 * back set the result before leaving.
 */
package com.ixvalia.yueme.My.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Collections;

public class ChooseDateActivity extends BaseActivty implements View.OnClickListener {
    public static final String TAG = ChooseDateActivity.class.getSimpleName();
    LinearLayout ll_choose_date;
    ArrayList<Integer> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("日期");
    }

    @Override
    protected void initData() {
        // Each index is used directly as a child position, so every value must be below
        // ll_choose_date's child count.
        datas = getIntent().getIntegerArrayListExtra("dates");
        if(datas == null || datas.size() <=0){
            datas = new ArrayList<Integer>();
        }
        for(int i = 0; i < datas.size(); i++){
            View v = ll_choose_date.getChildAt(datas.get(i));
            v.setBackground(null);
            ((LinearLayout)v).getChildAt(1).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        setBackListener(new OnTitleBarBackPressListener() {
            @Override
            public void onTitleBarBackPress() {
                setDateResult();
            }
        });
        for(int i = 0; i < ll_choose_date.getChildCount(); i++){
            ll_choose_date.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    protected void initView() {
        ll_choose_date = (LinearLayout) findViewById(R.id.ll_choose_date);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_maintain_date);
    }

    @Override
    public void onClick(View v) {
        for(int i = 0; i < ll_choose_date.getChildCount(); i++){
            // The clicked row is found by identity, and its position becomes the stored index.
            if(v == ll_choose_date.getChildAt(i)){
                selectToggle(v,i);
            }
        }
    }

    private void selectToggle(View v,int i){
        if(datas.contains(i)){
            v.setBackground(getResources().getDrawable(R.drawable.selector_more_page_row));
            ((LinearLayout)v).getChildAt(1).setVisibility(View.GONE);
            // Removing at the position found by indexOf is needed because remove(i) with an int
            // would drop the element at index i rather than the value i.
            datas.remove(datas.indexOf(i));
        }else{
            v.setBackground(null);
            ((LinearLayout)v).getChildAt(1).setVisibility(View.VISIBLE);
            datas.add(i);
        }
    }

    private void setDateResult() {
        if(datas != null && datas.size() > 0){
            // Sorting gives ascending indices whatever order the rows were clicked in; an empty
            // list is returned as it is.
            Collections.sort(datas);
        }
        Intent result = new Intent();
        result.putIntegerArrayListExtra("result",datas);
        setResult(1,result);
    }

    @Override
    public void onBackPressed() {
        setDateResult();
        super.onBackPressed();
    }
}
