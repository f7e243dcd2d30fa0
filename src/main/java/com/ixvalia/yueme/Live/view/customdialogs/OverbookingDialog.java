/*
 * Bottom-anchored booking dialog: the user picks a month, day and start–stop hour on four pickers,
 * chooses up to three content items from a grid loaded from the server, types an address and a
 * price, and posts the booking for the current live host. onCreate runs initData, which starts the
 * async content load and fills the picker lists, while setData resets the time to the current hour
 * and clears the content, address and price. Picker and grid listeners update the shared select_*
 * strings and selectContent, then refresh the summary texts. viewControl and leavingCurrentState
 * keep a single panel or input active, tracked in showType. doSubmit validates the fields, turns
 * the select_* strings into timestamps and dismisses on a successful post.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.GlobalUtils;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Global.views.customviews.PickerView;
import com.ixvalia.yueme.Live.model.CurLiveInfo;
import com.ixvalia.yueme.My.model.YueMeContent;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约弹窗
 */
public class OverbookingDialog extends BaseDialog implements View.OnClickListener {

    private LinearLayout ll_address, ll_cost, ll_foot, ll_select_content;
    private RelativeLayout rl_timePicker, ll_time, ll_content;
    private GridView overbooking_gridview;
    private EditText et_address, et_cost;
    private TextView tv_submit, tv_time, tv_content;
    private PickerView month_pv, day_pv, hour_pv, minute_pv;
    private View view;

    /**
     * Display strings for the pickers; the day list shown depends on the chosen month, and
     * hour_start and hour_stop feed the start and stop pickers.
     */
    private List<String> month, days31, days30, days28, hour_start, hour_stop;
    /**
     * One buffer reused by getContnets; it is emptied at the start of every call.
     */
    private StringBuffer sb;

    /**
     * Current picker choices kept as display text, e.g. "3月", "5日", "14:00", "15:00";
     * checkTimeIsValid, getVaildTime and refreshTime parse or print these.
     */
    private String select_month, select_day, select_start_time, select_stop_time;

    /**
     * Which part of the dialog is active: the content grid, the time picker, or one of the two
     * text inputs with its soft keyboard; none hides all panels.
     */
    enum ShowType {
        none,
        address,
        price,
        content,
        time
    }

    /**
     * Starts as none so the first viewControl call always passes its early-return check.
     */
    private ShowType showType = ShowType.none;

    private List<YueMeContent> content;
    /**
     * Positions into content, in the order they were picked, with at most three entries; they stay
     * valid only while content is not replaced.
     */
    private List<Integer> selectContent;

    private ContentAdapter adapter;

    public OverbookingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData dereferences the grid and pickers, which are only assigned in initView, so
        // initView must have run before this point.
        initData();
    }

    /**
     * 刷新时间显示
     */
    private void refreshTime() {
        tv_time.setText(select_month + select_day + " " + select_start_time + "-" + select_stop_time);
    }

    /**
     * 刷新内容显示
     */
    private void refreshContent() {
        tv_content.setText(getContnets().replace(";", " "));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        content = new ArrayList<>();
        selectContent = new ArrayList<>();
        // The request is asynchronous: the grid starts out empty and fills when onSuccess swaps in
        // the parsed list.
        getContent();
        adapter = new ContentAdapter();
        overbooking_gridview.setAdapter(adapter);

        month = new ArrayList<>();
        days31 = new ArrayList<>();
        days30 = new ArrayList<>();
        days28 = new ArrayList<>();
        hour_start = new ArrayList<>();
        hour_stop = new ArrayList<>();

        sb = new StringBuffer();

        // Called after the lists are created, since it appends into them.
        initPickView();
    }

    /**
     * 初始化时间选择器默认选择项
     */
    private void initSelect() {
        Calendar calendar = Calendar.getInstance();
        int cMonth = calendar.get(Calendar.MONTH)+1;
        int cDay = calendar.get(Calendar.DATE);
        int cHour = calendar.get(Calendar.HOUR_OF_DAY);

        select_month = cMonth + "月";
        select_day = cDay + "日";
        select_start_time = cHour + ":00";
        // Hour 23 has no next hour, so the stop becomes "0:00", which checkTimeIsValid treats as
        // midnight closing the day; e.g. at 14:xx the defaults are "14:00"-"15:00".
        if (cHour == 23) {
            select_stop_time = "0:00";
        } else {
            select_stop_time = (cHour + 1) + ":00";
        }
        // Moves the picker wheels to the values just computed so the wheels and the summary text
        // agree.
        setSelect();
    }

    private void initPickView() {
        // Lists hold months 1–12, days31 1–31, days30 1–30, days28 1–28, and start and stop hours
        // 0:00–23:00.
        for (int i = 1; i < 13; i++) {
            month.add(i + "月");
        }
        for (int i = 1; i < 32; i++) {
            days31.add(i + "日");
        }
        for (int i = 1; i < 31; i++) {
            days30.add(i + "日");
        }
        for (int i = 1; i < 29; i++) {
            days28.add(i + "日");
        }
        for (int i = 0; i < 24; i++) {
            hour_start.add(i + ":00");
            hour_stop.add(i + ":00");
        }

        month_pv.setData(month);
        // select_day is still null on this first call, so setDaysOfMonth only loads the list and
        // skips selecting a day.
        setDaysOfMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        hour_pv.setData(hour_start);
        minute_pv.setData(hour_stop);
    }

    /**
     * 初始化点击监听器
     */
    @Override
    protected void setListener() {
        ll_time.setOnClickListener(this);
        ll_content.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        et_address.setOnClickListener(this);
        et_cost.setOnClickListener(this);

        overbooking_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectToggle(position);
            }
        });

        month_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                select_month = text;
                // Parses the digits before "月", e.g. "4月" gives 4, and reloads the day list; this
                // may also clamp select_day (31日 becomes 30日) before the summary refreshes.
                setDaysOfMonth(Integer.parseInt(text.substring(0,text.indexOf("月"))));
                refreshTime();
            }
        });

        day_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                select_day = text;
                refreshTime();
            }
        });

        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // A rejected hour leaves select_start_time at its previous value and shows a
                // toast; the stop picker below follows the same rule.
                if (checkTimeIsValid(text, select_stop_time)) {
                    select_start_time = text;
                    refreshTime();
                }
            }
        });

        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (checkTimeIsValid(select_start_time, text)) {
                    select_stop_time = text;
                    refreshTime();
                }
            }
        });

        et_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // When the price field was active, the ternary sets showType to address before
                    // the call, so viewControl returns early and neither hides the keyboard nor
                    // requests focus again; from any other state it switches normally.
                    viewControl(showType == ShowType.price ? showType = ShowType.address : ShowType.address);
                }
            }
        });

        et_cost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Same as the address field with the roles reversed: coming from address, the
                    // state is only relabelled as price.
                    viewControl(showType == ShowType.address ? showType = ShowType.price : ShowType.price);
                }
            }
        });
    }

    @Override
    protected void setData() {
        if (content == null) {
            getContent();
        }
        // Runs before initSelect so the time panel is visible when the default selection is
        // applied.
        viewControl(ShowType.time);
        initSelect();
        refreshTime();

        // Clearing before refreshContent makes the summary show the placeholder prompt instead of
        // stale names.
        selectContent.clear();
        refreshContent();

        et_address.setText("");
        et_cost.setText("");
    }

    @Override
    protected void initView() {
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        ll_cost = (LinearLayout) view.findViewById(R.id.ll_cost);
        ll_foot = (LinearLayout) view.findViewById(R.id.ll_foot);
        ll_time = (RelativeLayout) view.findViewById(R.id.ll_time);
        ll_content = (RelativeLayout) view.findViewById(R.id.ll_content);
        ll_select_content = (LinearLayout) view.findViewById(R.id.ll_select_content);
        rl_timePicker = (RelativeLayout) view.findViewById(R.id.rl_timePicker);

        et_address = (EditText) view.findViewById(R.id.et_address);
        et_cost = (EditText) view.findViewById(R.id.et_cost);

        tv_submit = (TextView) view.findViewById(R.id.tv_submit);

        overbooking_gridview = (GridView) view.findViewById(R.id.overbooking_gridview);

        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_content = (TextView) view.findViewById(R.id.tv_content);

        month_pv = (PickerView) view.findViewById(R.id.month_pv);
        day_pv = (PickerView) view.findViewById(R.id.day_pv);
        hour_pv = (PickerView) view.findViewById(R.id.hour_pv);
        minute_pv = (PickerView) view.findViewById(R.id.minute_pv);

        ll_foot.setVisibility(View.GONE);
        rl_timePicker.setVisibility(View.GONE);
        ll_select_content.setVisibility(View.GONE);
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_overbooking,null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Full screen width plus bottom gravity makes the window a sheet attached to the bottom
        // edge.
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 获取约见内容
     */
    private void getContent() {
        new HttpAsyncTask(){

            @Override
            public void onSuccess(Object result) {
                // Replaces the list object; this works because the adapter reads the outer content
                // field on every call rather than keeping its own copy.
                content = JSONArray.parseArray(result.toString(), YueMeContent.class);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String failReason) {
                T.s(failReason);
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_YUEME_CONTENT,null);
    }

    /**
     * Toggles grid position i: an unselected item is added unless three are already picked, in
     * which case a toast is shown and nothing changes.
     */
    private void selectToggle(int i) {
        if (selectContent.contains(i)) {
            // indexOf boxes i and finds its slot, so remove(int) deletes that slot; remove(i)
            // alone would remove by index i rather than by value.
            selectContent.remove(selectContent.indexOf(i));
        } else {
            if (selectContent.size() >= 3) {
                T.s("最多只能选择三项哦");
                return;
            } else {
                selectContent.add(i);
            }
        }
        // Redraws the grid so the highlight follows selectContent, then rewrites the summary text.
        adapter.notifyDataSetChanged();
        refreshContent();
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

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its tagged holder when the grid recycles a cell, inflating
            // only for new cells.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_maintain_content, null);
                holder.tv_item = (TextView) convertView.findViewById(R.id.tv_content_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_item.setText(content.get(position).getName());

            // Selected positions get the pink style and the rest get the default style; each
            // branch sets both values so a recycled cell never keeps the previous item's look.
            if (selectContent.contains(position)) {
                holder.tv_item.setBackground(mContext.getResources().getDrawable(R.drawable.semi_maintain_content_3));
                holder.tv_item.setTextColor(mContext.getResources().getColor(R.color.pink));
            } else {
                holder.tv_item.setBackground(mContext.getResources().getDrawable(R.drawable.semi_maintain_content_1));
                holder.tv_item.setTextColor(mContext.getResources().getColor(R.color.colorBlackAlpha));
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_item;
        }
    }

    /**
     * 验证提交时间是否合理
     *
     * @param start 开始时间
     * @param end   结束时间
     * @return true：合理  false：不合理
     */
    private boolean checkTimeIsValid(String start, String end) {
        // Compares whole hours: the result is true when exactly one side is 0, which reads 0:00 as
        // midnight, or when start < stop. E.g. 22→0 and 0→5 pass, while 5→3 and 0→0 fail with a
        // toast.
        boolean ret = false;
        int select_start = Integer.parseInt(start.substring(0, start.indexOf(":")));
        int select_stop = Integer.parseInt(end.substring(0, end.indexOf(":")));
        if (select_start == 0 && select_stop != 0 || select_stop == 0 && select_start != 0 || select_start < select_stop) {
            ret = true;
        } else {
            Toast.makeText(mContext, "开始时间必须小于结束时间！", Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    /**
     * Month 2 always gets the 28-entry list, months 1, 3, 5, 7, 8, 10 and 12 get 31 entries, and
     * every other month gets 30.
     */
    private void setDaysOfMonth(int month){
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day_pv.setData(days31);
                break;
            case 2:
                day_pv.setData(days28);
                // days28 only holds 1–28, so a day past 28 is pulled back to 28日 to stay in the
                // list.
                if("31日".equals(select_day) || "30日".equals(select_day) || "29日".equals(select_day)){
                    select_day = "28日";
                }
                break;
            default:
                day_pv.setData(days30);
                // days30 holds 1–30, so 31日 becomes 30日 for 30-day months.
                if ("31日".equals(select_day)) {
                    select_day = "30日";
                }
        }
        // Reselecting after the list swap keeps the wheel on the current day, or on the clamped
        // day.
        if(!TextUtils.isEmpty(select_day)) {
            day_pv.setSelected(select_day);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                doSubmit();
                break;
            case R.id.ll_content:
                // 更改约会内容
                viewControl(ShowType.content);
                break;
            case R.id.ll_time:
                // 更改时间
                viewControl(ShowType.time);
                break;
        }
    }

    /**
     * 提交预约信息
     */
    private void doSubmit() {
        // Checks address, then content, then price, and only the first missing one is reported.
        if(TextUtils.isEmpty(et_address.getText().toString())){
            T.s("地址为空");
        }else if(selectContent.size() == 0){
            T.s("内容为空");
        }else if(TextUtils.isEmpty(et_cost.getText().toString())){
            T.s("价格为空");
        }else{
            // Hides any open panel and keyboard before the request is sent.
            viewControl(ShowType.none);
            JSONObject obj = new JSONObject();
            try {
                obj.put("lessor_id", CurLiveInfo.getInstance().getHost_id());
                obj.put("address",et_address.getText().toString());
                obj.put("money",et_cost.getText().toString());
                obj.put("content",getContnets());
                // getVaildTime prefixes the year and the selected month and day, e.g.
                // "<year>年3月5日14:00", before GlobalUtils converts it.
                obj.put("start_time", GlobalUtils.getTimestamp2(getVaildTime(select_start_time)));
                // A stop of "0:00" is sent as 23:59 on the same day, so the stop timestamp stays
                // after the start.
                obj.put("stop_time",GlobalUtils.getTimestamp2(getVaildTime("0:00".equals(select_stop_time) ? "23:59" : select_stop_time)));
                // With an empty time only the year, month and day are converted, through
                // getTimestamp rather than getTimestamp2.
                obj.put("lease_date", GlobalUtils.getTimestamp(getVaildTime("")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new HttpAsyncTask(){
                @Override
                public void onSuccess(Object resutl) {
                    T.s("您的订单已提交成功");
                    // The dialog closes only on success; on failure it stays open with the entered
                    // values and shows the reason.
                    dismiss();
                }

                @Override
                public void onFail(String failReason) {
                    T.s(failReason);
                }
            }.start(HttpConstants.NORMALPOST, HttpConstants.POST_OVERBOOKING,obj);
        }
    }

    private String getVaildTime(String time) {
        // Builds "<year>年" + month + day + time, e.g. "<year>年3月5日14:00": the current year, or
        // the next one for a month earlier than the current month.
        Calendar calendar = Calendar.getInstance();
        int month = Integer.parseInt(select_month.substring(0, select_month.indexOf("月")));
        int year = calendar.get(Calendar.YEAR) + (month < calendar.get(Calendar.MONTH) + 1 ? 1 : 0);
        return year + "年" + select_month + select_day + time;
    }

    private void setSelect() {
        month_pv.setSelected(select_month);
        day_pv.setSelected(select_day);
        hour_pv.setSelected(select_start_time);
        minute_pv.setSelected(select_stop_time);
    }

    /**
     * 获取约会内容
     * @return 返回约会内容
     */
    private String getContnets() {
        sb.delete(0, sb.length());
        String s;
        if (selectContent.size() != 0) {
            for (int i = 0; i < selectContent.size(); i++) {
                sb.append(content.get(selectContent.get(i)).getName());
                sb.append(";");
            }
            s = sb.substring(0, sb.toString().lastIndexOf(";"));
        } else {
            s = "请选择您的约见内容";
        }
        return s;
    }

    /**
     * 通过状态控制界面显示和隐藏
     * @param type 当前的界面显示状态
     */
    private void viewControl(ShowType type) {
        // Asking for the state that is already active does nothing, so the current panel is never
        // hidden and shown again.
        if (type == showType) {
            return;
        }else {
            // Tears down the previous panel or keyboard first; when going from content to time,
            // ll_foot is hidden there and made visible again below.
            leavingCurrentState();
        }
        showType = type;
        switch (type) {
            case none:
                ll_select_content.setVisibility(View.GONE);
                rl_timePicker.setVisibility(View.GONE);
                ll_foot.setVisibility(View.GONE);
                break;
            case content:
                ll_foot.setVisibility(View.VISIBLE);
                ll_select_content.setVisibility(View.VISIBLE);
                break;
            case time:
                ll_foot.setVisibility(View.VISIBLE);
                rl_timePicker.setVisibility(View.VISIBLE);
                break;
            case address:
                // The soft keyboard is requested only when the field actually received focus.
                if(et_address.requestFocus()){
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_address, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case price:
                if(et_cost.requestFocus()){
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_cost, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
        }
    }

    /**
     * 离开当前的界面显现状态
     */
    private void leavingCurrentState() {
        switch (showType) {
            case none:
                break;
            case content:
                ll_select_content.setVisibility(View.GONE);
                ll_foot.setVisibility(View.GONE);
                break;
            case time:
                rl_timePicker.setVisibility(View.GONE);
                ll_foot.setVisibility(View.GONE);
                break;
            case address:
                // peekDecorView does not create the decor view, so the keyboard is hidden only
                // when a window token exists, and the field loses focus either way.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                et_address.clearFocus();
                break;
            case price:
                View view2 = getWindow().peekDecorView();
                if (view2 != null) {
                    InputMethodManager imm2 = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }
                et_cost.clearFocus();
                break;
        }
    }
}
