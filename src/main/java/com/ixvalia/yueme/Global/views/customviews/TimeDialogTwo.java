/*
 * Shows a bottom dialog for choosing a month, a day, a start hour and a stop hour, with minute_pv
 * holding the stop hours. init fills the picker lists, wires the listeners and stores defaults
 * taken from the current time, and onStart applies the stored select_ values to the pickers each
 * time the dialog starts. A month change swaps the day list to that month's length, and each hour
 * change runs checkTimeIsValid, which toasts on a bad pair. On dismiss the four picks are joined
 * into one shared StringBuffer for the listener.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeDialogTwo extends Dialog {
    List<String> month;
    List<String> days31;
    List<String> days30;
    List<String> days28;
    /**
     * hour_start and hour_stop hold the same 24 entries, 0:00 to 23:00, as separate lists for the
     * two pickers.
     */
    List<String> hour_start;
    List<String> hour_stop;
    /**
     * The four select_ fields hold the current picks; the listeners update them and dismiss reads
     * them.
     */
    String select_month;
    String select_day;
    String select_start_time;
    String select_stop_time;
    /**
     * Reused across dismissals, so the listener receives the same instance each time and the next
     * dismiss rewrites it.
     */
    StringBuffer sb;
    PickerView month_pv;
    PickerView day_pv;
    PickerView hour_pv;
    PickerView minute_pv;
    private OnDialogDismissListener clickListenerInterface;
    private Context context;

    public TimeDialogTwo(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_selector, null);
        setContentView(view);
        month_pv = (PickerView) view.findViewById(R.id.month_pv);
        day_pv = (PickerView) view.findViewById(R.id.day_pv);
        hour_pv = (PickerView) view.findViewById(R.id.hour_pv);
        minute_pv = (PickerView) view.findViewById(R.id.minute_pv);
        month = new ArrayList<>();
        days31 = new ArrayList<>();
        days30 = new ArrayList<>();
        days28 = new ArrayList<>();
        hour_start = new ArrayList<>();
        hour_stop = new ArrayList<>();
        sb = new StringBuffer();
        // initPickView runs before initSelect, so its setDaysOfMonth call finds select_day still
        // null and skips the reselect.
        initPickView();
        setListener();
        // Only stores strings; the pickers show them once onStart runs.
        initSelect();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.99);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    private void initSelect() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence + 1: March gives 3 and "3月".
        int cMonth = calendar.get(Calendar.MONTH) + 1;
        int cDay = calendar.get(Calendar.DAY_OF_MONTH);
        int cHour = calendar.get(Calendar.HOUR_OF_DAY);
        select_month = cMonth + "月";
        select_day = cDay + "日";
        select_start_time = cHour + ":00";
        // The stop time defaults to one hour after the start and wraps 23 to 0:00; hour 9 gives
        // 9:00 and 10:00.
        if (cHour == 23) {
            select_stop_time = "0:00";
        } else {
            select_stop_time = (cHour + 1) + ":00";
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, and the select_ fields keep the last picks, so a dialog shown again
        // restores those rather than the current time.
        setSelect();
    }

    private void setSelect() {
        month_pv.setSelected(select_month);
        day_pv.setSelected(select_day);
        hour_pv.setSelected(select_start_time);
        minute_pv.setSelected(select_stop_time);
    }

    private void setListener() {
        month_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                select_month = text;
                // Reads the number before 月: "11月" gives 11, which selects days30.
                setDaysOfMonth(Integer.parseInt(text.substring(0, text.indexOf("月"))));
            }
        });
        day_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                select_day = text;
            }
        });

        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                select_start_time = text;
                // checkTimeIsValid's result is not used here; an invalid pair stays selected and
                // only the toast appears.
                checkTimeIsValid();
            }
        });
        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                select_stop_time = text;
                checkTimeIsValid();
            }
        });
    }

    private void initPickView() {
        // Month labels run 1月 to 12月, and hour labels have no leading zero, so they match the
        // strings initSelect builds.
        for (int i = 1; i < 13; i++) {
            month.add(i + "月");
        }
        // days31 holds 31 days, days30 holds 30 and days28 holds 28.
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
        // The day list starts at the current month's length.
        setDaysOfMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        hour_pv.setData(hour_start);
        minute_pv.setData(hour_stop);
    }


    // 开始或结束时间为0点（跨越午夜）时有效，否则要求开始时间早于结束时间
    private boolean checkTimeIsValid() {
        boolean isValid = false;
        // Takes the hour before the colon: "13:00" gives 13.
        int start_time = Integer.parseInt(select_start_time.substring(0, select_start_time.indexOf(":")));
        int stop_time = Integer.parseInt(select_stop_time.substring(0, select_stop_time.indexOf(":")));
        // Traces: 0 and 5 is valid; 22 and 0 is valid because it crosses midnight; 9 and 9 toasts;
        // 0 and 0 also toasts, since neither zero branch matches and 0 < 0 fails.
        if (start_time == 0 && stop_time != 0) {
            isValid = true;
        } else if (stop_time == 0 && start_time != 0) {
            isValid = true;
        } else if (start_time < stop_time) {
            isValid = true;
        } else {
            Toast.makeText(context, "开始时间必须小于结束时间！", Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    private void setDaysOfMonth(int month) {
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
            // February always gets 28 days; no year is taken into account.
            case 2:
                day_pv.setData(days28);
                break;

            // Months 4, 6, 9 and 11, and any other value, get 30 days.
            default:
                day_pv.setData(days30);
                break;
        }
        // The earlier day is reapplied after the day list is replaced; a day the month lacks
        // becomes the day the picker shows (its last).
        if (!TextUtils.isEmpty(select_day)) {
            day_pv.setSelected(select_day);
            select_day = day_pv.getSelectedText();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (clickListenerInterface != null) {
            // Empties the shared buffer before it is rebuilt.
            sb.delete(0, sb.length());
            // Example: 3月, 15日, 9:00 and 10:00 give "3月15日-9:00-10:00".
            sb.append(select_month).append(select_day).append("-" + select_start_time + "-").append(select_stop_time);
            clickListenerInterface.doConfirm(sb);
        }
    }

    public void setOnDialogDismisslistener(OnDialogDismissListener clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface OnDialogDismissListener {
        void doConfirm(StringBuffer result);
    }

}
