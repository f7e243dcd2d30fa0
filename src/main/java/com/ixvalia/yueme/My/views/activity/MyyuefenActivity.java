/*
 * Shows the current user's score and play time, read from the MySelfInfo singleton rather than
 * fetched, so it reflects whatever values were last stored there.
 */
package com.ixvalia.yueme.My.views.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.R;

public class MyyuefenActivity extends BaseActivty {
    TextView tv_count,time_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("我的魅值");
        // time_tv is used right after super.onCreate, so this relies on initView having bound it
        // during that call.
        String play_time = MySelfInfo.getInstance().getPlay_time();
        // Keeps at most one digit past the last '.', e.g. "12.345" shows "12.3小时"; a value with
        // no '.' shows whole. An empty value shows 0小时.
        if(TextUtils.isEmpty(play_time)){
            time_tv.setText("0小时");
        }else {
            int dot = play_time.lastIndexOf(".");
            time_tv.setText((dot < 0 ? play_time : play_time.substring(0,Math.min(dot+2, play_time.length())))+"小时");
        }
    }
    @Override
    protected void initData() {
        // Concatenating with "" turns the score into text; setText with a bare int would be read
        // as a string resource id.
        tv_count.setText(""+MySelfInfo.getInstance().getScore());
    }

    @Override
    protected void setListener() {
        setBackListener(null);
    }

    @Override
    protected void initView() {
        tv_count=(TextView)findViewById(R.id.tv_count);
        time_tv = (TextView) findViewById(R.id.time_tv);
    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_myyuefen);
    }
}
