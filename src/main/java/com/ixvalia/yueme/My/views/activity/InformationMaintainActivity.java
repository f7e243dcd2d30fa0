/*
 * Lets the user edit a profile of available hours, days and content types, then submits it to the
 * server after a location upload. initData loads the date labels, starts fetching the content
 * list, builds the hour pickers, then restores the saved profile from SharedPreferences, or from
 * the server when no start time is cached. syncStatus turns that profile into the startTime,
 * endTime, selectDates and selectContent fields, which drive the pickers, the date text and the
 * grid highlight. Submitting runs checkInfoIsCompletion, then checkLocationIsAvailable, and only
 * after a successful location upload does doSubmit write the fields back into info, post it and
 * cache it.
 */
package com.ixvalia.yueme.My.views.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.app.YueMeApplication;
import com.ixvalia.yueme.Global.presenters.BaiduLocationHelper;
import com.ixvalia.yueme.Global.presenters.BaseActivty;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.presenters.SharedPreferencesHelper;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.JumpToSystemPermissionManagerUtil;
import com.ixvalia.yueme.Global.views.customviews.ConfirmDialog;
import com.ixvalia.yueme.Global.views.customviews.PickerView;
import com.ixvalia.yueme.My.model.YueMeContent;
import com.ixvalia.yueme.My.model.YueMeInfo;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class InformationMaintainActivity extends BaseActivty implements View.OnClickListener {

    public static final String TAG = InformationMaintainActivity.class.getSimpleName();

    TextView tv_choose_time;
    PickerView pv_start_time;
    PickerView pv_end_time;
    TextView tv_date;
    LinearLayout ll_choose_date;
    GridView gv_content;
    TextView tv_submit;
    TextView tv_cont;

    CheckBox checkbox_ima;


    /**
     * 开始时间
     */
    int startTime = Integer.MIN_VALUE;

    /**
     * 结束时间
     */
    int endTime = Integer.MIN_VALUE;

    /**
     * 已选时间
     */
    StringBuffer sb;

    /**
     * 所有可选时间
     */
    String[] dates;

    /**
     * 内容
     */
    List<YueMeContent> content;
    /**
     * 已选择内容
     */
    ArrayList<Integer> selectContent;
    /**
     * 已选择时间
     */
    ArrayList<Integer> selectDates;

    /**
     * Renders content in the grid and reads selectContent to decide each cell's highlight, so it
     * must be notified after either list changes.
     */
    ContentAdapter adapter;


    /**
     * Profile being edited, set by getDatas and overwritten field by field in doSubmit just before
     * posting.
     */
    YueMeInfo info;

    /**
     * Its uploadLocation must report success before anything is submitted.
     */
    private BaiduLocationHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settext("约觅信息维护");

    }

    @Override
    protected void loadXml() {
        setContentView(R.layout.activity_informationmaintain);
    }

    @Override
    protected void initView() {
        tv_choose_time = (TextView) findViewById(R.id.tv_choose_time);
        pv_start_time = (PickerView) findViewById(R.id.pv_startTime);
        pv_end_time = (PickerView) findViewById(R.id.pv_stopTime);
        ll_choose_date = (LinearLayout) findViewById(R.id.ll_choose_date);
        tv_date = (TextView) findViewById(R.id.tv_date);
        gv_content = (GridView) findViewById(R.id.gv_maintain_content);
        tv_submit = (TextView) findViewById(R.id.tv_maintain_submit);
        tv_cont = (TextView) findViewById(R.id.tv_cont);
        checkbox_ima = (CheckBox) findViewById(R.id.checkbox_ima);
    }

    @Override
    protected void setListener() {
        setBackListener(null);
        pv_start_time.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picker labels look like "9:00", so the hour is the text before the colon (9).
                // The field keeps the new hour even when the pair is rejected, and only the
                // summary text waits for a valid pair; submit checks the pair again.
                startTime = Integer.parseInt(text.substring(0, text.indexOf(":")));
                if (checkTimeIsValid()) {
                    tv_choose_time.setText(startTime + ":00" + "-" + endTime + ":00");
                }
            }
        });
        pv_end_time.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Same parsing as the start picker. A rejected end hour still stays in endTime
                // until another pick replaces it.
                endTime = Integer.parseInt(text.substring(0, text.indexOf(":")));
                if (checkTimeIsValid()) {
                    tv_choose_time.setText(startTime + ":00" + "-" + endTime + ":00");
                }
            }
        });

        ll_choose_date.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_cont.setOnClickListener(this);
        gv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectToggle(position);
            }
        });

    }

    @Override
    protected void initData() {
        helper = BaiduLocationHelper.getInstance();
        dates = getResources().getStringArray(R.array.date);
        content = new ArrayList<>();
        selectContent = new ArrayList<>();
        selectDates = new ArrayList<>();
        sb = new StringBuffer();

        getContent();
        adapter = new ContentAdapter();
        gv_content.setAdapter(adapter);

        // Must run before getDatas, because a cached profile reaches setTime at once and selects
        // picker positions that need this data.
        initPickerView();

        getDatas();
    }

    private void syncStatus() {

        // Stored times are "H:mm" strings, so only the hour before the colon is kept. An empty
        // value leaves the field at Integer.MIN_VALUE, and setTime then fills in a default.
        if (!TextUtils.isEmpty(info.getStart_time())) {
            startTime = Integer.parseInt(info.getStart_time().substring(0, info.getStart_time().indexOf(":")));
        }
        if (!TextUtils.isEmpty(info.getStop_time())) {
            endTime = Integer.parseInt(info.getStop_time().substring(0, info.getStop_time().indexOf(":")));
        }
        if (!TextUtils.isEmpty(info.getDate())) {
            initSelectDate();
        }
        if (!TextUtils.isEmpty(info.getContent())) {
            initSelectContent();
        }
        setTime();
    }

    private void initSelectContent() {
        String strContent = info.getContent();
        JWLog.e(TAG, "strContent = " + strContent);
        for (int i = 0; i < content.size(); i++) {
            // Selection is restored by whole-name match against the stored ';'-joined names, so
            // stored order does not matter.
            if (Arrays.asList(strContent.split(";")).contains(content.get(i).getName())) {
                selectContent.add(i);
            }
        }
        JWLog.e(TAG, "selectContent = " + selectContent.toString());
        adapter.notifyDataSetChanged();
    }

    /**
     * Stored dates are matched by substring, so each label found anywhere in the stored text is
     * selected, whatever separator the text uses.
     */
    private void initSelectDate() {
        String date = info.getDate();
        for (int i = 0; i < dates.length; i++) {
            if (date.contains(dates[i])) {
                selectDates.add(i);
            }
        }
        showDate();
    }

    private void getDatas() {
        info = SharedPreferencesHelper.getInstance(getContext()).getYueMeInfo();
        // An empty cached start time is taken to mean no profile was saved, so the profile is
        // fetched, cached and then applied. Otherwise the cached copy is used without a request.
        if (TextUtils.isEmpty(info.getStart_time())) {
            new HttpAsyncTask() {
                @Override
                public void onSuccess(Object result) {
                    info = JSONObject.parseObject(result.toString(), YueMeInfo.class);
                    SharedPreferencesHelper.getInstance(getContext()).setYueMeInfo(info);
                    syncStatus();
                }

                @Override
                public void onFail(String error) {
                    showToast(error);
                }
            }.start(HttpConstants.NORMALGET, HttpConstants.GET_YUEME_INFORMATION, null);
        } else {
            syncStatus();
        }
    }

    /**
     * Both pickers get the same 24 labels, "0:00" to "23:00", so a label's position equals its
     * hour, and setTime can pass an hour straight to setSelected.
     */
    private void initPickerView() {
        List<String> start = new ArrayList<>();
        List<String> end = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            start.add(i + ":00");
            end.add(i + ":00");
        }
        pv_start_time.setData(start);
        pv_end_time.setData(end);
    }

    /**
     * 设置时间
     */
    private void setTime() {
        // Integer.MIN_VALUE marks an hour that was never set, and the text is only filled when
        // both hours are known.
        if (startTime != Integer.MIN_VALUE && endTime != Integer.MIN_VALUE) {
            tv_choose_time.setText(startTime + ":00" + "-" + endTime + ":00");
        } else {
            // Without a saved range, the default runs from the current hour to the next one: 14
            // gives 14 to 15, and 23 wraps to 0, a pair checkTimeIsValid accepts.
            final int curTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            startTime = curTime;
            endTime = curTime == 23 ? 0 : curTime + 1;
        }

        pv_start_time.setSelected(startTime);
        pv_end_time.setSelected(endTime);
    }

    private void getContent() {
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                content = JSONArray.parseArray(result.toString(), YueMeContent.class);
                if (!TextUtils.isEmpty(info.getContent())) {
                    initSelectContent();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String error) {
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_YUEME_CONTENT, null);
    }

    private boolean checkTimeIsValid() {
        boolean valid = false;
        // 0 on either side (but not both) stands for midnight, so 22 to 0 and 0 to 5 pass, and
        // other pairs need start below end. 0 to 0 and 5 to 3 fail with a toast.
        if (((startTime == 0 && endTime != 0) || (endTime == 0 && startTime != 0)) || (startTime < endTime)) {
            valid = true;
        } else {
            showToast("开始时间必须小于结束时间！");
        }
        return valid;
    }

    private void selectToggle(int i) {
        if (selectContent.contains(i)) {
            // indexOf finds where the position is stored. Passing the int position straight to
            // remove would remove by list index, not by value.
            selectContent.remove(selectContent.indexOf(i));
        } else {
            selectContent.add(i);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose_date:
                Intent intent = new Intent(this, ChooseDateActivity.class);
                // Sends the current date positions so ChooseDateActivity can show them.
                // onActivityResult handles request code 0.
                intent.putIntegerArrayListExtra("dates", selectDates);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_maintain_submit:
                if (checkInfoIsCompletion()) {
                    checkLocationIsAvailable();
                }
                break;
            case R.id.tv_cont:
                Intent intent1 = new Intent();
                intent1.setClass(getContext(), YueMeAnchorActivity.class);
                startActivity(intent1);
                break;
        }
    }

    private void checkLocationIsAvailable() {
        helper.uploadLocation(this, new BaiduLocationHelper.UploadLocationResultCallback() {
            @Override
            public void error(int errorCode, String desc) {
                // Error code 2 gets a dialog whose confirm button opens the system permission
                // screen. Any other code only shows its description.
                if (errorCode == 2) {
                    // The dialog is built on the first failure and shown again on later ones.
                    if(dialog == null) {
                        dialog = new ConfirmDialog(InformationMaintainActivity.this,YueMeApplication.getContext().getResources().getString(R.string.maintain_without_address_hint),"取消","去设置");
                        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                JumpToSystemPermissionManagerUtil.checkPhoneFirm(InformationMaintainActivity.this);
                            }
                        });
                    }
                   dialog.show();
                } else {
                    showToast(desc);
                }
            }

            @Override
            public void success() {
                doSubmit();
            }
        });
    }

    private ConfirmDialog dialog;

    private boolean checkInfoIsCompletion() {
        boolean complete = false;
        // Checks run in a fixed order (agreement box, time range, dates, content), and only the
        // first failure is reported as a toast.
        if (!checkbox_ima.isChecked()) {
            showToast("您没有同意约觅订单注意事项");
        } else {
            if (checkTimeIsValid()) {
                if (selectDates.size() == 0) {
                    showToast("日期为空");
                } else if (selectContent.size() == 0) {
                    showToast("内容为空");
                } else {
                    complete = true;
                }
            }
        }
        return complete;
    }

    private void doSubmit() {
        info.setStart_time(startTime + ":00");
        info.setStop_time(endTime + ":00");
        // Joins the chosen date labels with ';' and drops the last one. Positions 0 and 2 give
        // "dates[0];dates[2]". checkInfoIsCompletion has already made sure at least one date and
        // one content item are chosen, so a ';' is always there to cut at.
        StringBuffer sb_date = new StringBuffer();
        int i = 0;
        while (i < selectDates.size()) {
            sb_date.append(dates[selectDates.get(i)] + ";");
            i++;
        }
        info.setDate(sb_date.substring(0, sb_date.lastIndexOf(";")));
        StringBuffer sb_content = new StringBuffer();
        i = 0;
        while (i < selectContent.size()) {
            // Content is stored by name, the same form initSelectContent matches against when
            // restoring.
            sb_content.append(content.get(selectContent.get(i)).getName() + ";");
            i++;
        }
        info.setContent(sb_content.substring(0, sb_content.lastIndexOf(";")));
        // The fastjson string of info is parsed again into an org.json object, the form passed to
        // the request.
        String param = JSONObject.toJSONString(info);
        org.json.JSONObject obj = null;
        try {
            obj = new org.json.JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // The cache is only updated after the server accepts, so a failed post leaves the
                // stored profile as it was.
                SharedPreferencesHelper.getInstance(getContext()).setYueMeInfo(info);
                showToast("您的约觅信息已上传，等待与TA的偶遇吧~");
                finish();
            }

            @Override
            public void onFail(String error) {
                showToast(error);
            }
        }.start(HttpConstants.NORMALPOST, HttpConstants.UPDATE_YUEME_INFORMATION, obj);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        JWLog.e(TAG,"onActivityResult");
        // Only a result code of 1 from ChooseDateActivity with a "result" list replaces the
        // selection. Any other return keeps the old dates.
        if (requestCode == 0 && resultCode == 1) {
            if (data != null && data.getIntegerArrayListExtra("result") != null) {
                selectDates = data.getIntegerArrayListExtra("result");
                showDate();
            }
        }
    }

    private void showDate() {
        // The shared buffer is cleared first, so each call rebuilds the text from selectDates
        // alone.
        sb.delete(0, sb.length());
        for (int i = 0; i < selectDates.size(); i++) {
            sb.append(dates[selectDates.get(i)] + " ");
        }
        // Labels are joined by spaces. With no dates chosen, a placeholder string is shown
        // instead.
        tv_date.setText(sb.length() > 0 ? sb.toString().trim() : getResources().getString(R.string.maintain_choose_date));
    }

    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return content.size();
        }

        @Override
        public Object getItem(int position) {
            return content.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells keep their TextView in the tag, so inflation happens only for new
            // cells.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(InformationMaintainActivity.this).inflate(R.layout.item_maintain_content, null);
                holder.tv_item = (TextView) convertView.findViewById(R.id.tv_content_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_item.setText(content.get(position).getName());
            // Both branches set background and color, so a recycled cell never keeps the previous
            // position's highlight.
            if (selectContent.contains(position)) {
                holder.tv_item.setBackground(getResources().getDrawable(R.drawable.semi_maintain_content_3));
                holder.tv_item.setTextColor(getResources().getColor(R.color.pink));
            } else {
                holder.tv_item.setBackground(getResources().getDrawable(R.drawable.semi_maintain_content_1));
                holder.tv_item.setTextColor(getResources().getColor(R.color.colorBlackAlpha));
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_item;
        }
    }

}
