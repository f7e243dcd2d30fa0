/*
 * Shows a bottom dialog with a year picker running from 1900 up to the current year and a picker
 * of twelve constellation names, preselected from MySelfInfo's birthday and constellation. The
 * picker callbacks record what the user picks. On dismiss, if a listener is set, the picks are
 * joined as year, 年 and constellation into a StringBuffer that is passed to it. When only one
 * picker was touched, the other picker's shown text fills in.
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

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeDialog extends Dialog {

    /**
     * Created anew on each dismiss, so every listener call gets its own buffer.
     */
    StringBuffer sb;
    String pickedYear;
    String pickedConstellation;
    WindowManager.LayoutParams lp;
    private OnDialogDismissListener clickListenerInterface;
    private int mYear;
    private PickerView year_pv;
    private PickerView constellation_pv;
    private Context context;

    public TimeDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.time_selector_dialog, null);
        setContentView(view);
        year_pv = (PickerView) view.findViewById(R.id.year_pv);
        constellation_pv = (PickerView) view.findViewById(R.id.constellation_pv);
        List<String> years = new ArrayList<>();
        List<String> constellation = new ArrayList<>();
        final String[] constellationNames = {"双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
                "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座"};
        // mYear is the current calendar year; the loop adds 1900 through mYear inclusive, which is
        // mYear − 1899 entries.
        mYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 1900; i < mYear + 1; i++) {
            years.add("" + i);
        }
        for (int i = 0; i < 12; i++) {
            constellation.add(constellationNames[i]);
        }
        constellation_pv.setData(constellation);
        constellation_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // pickedConstellation is set only by this callback and stays null until it fires.
                pickedConstellation = text;
            }
        });
        year_pv.setData(years);
        year_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String contentText) {
                // pickedYear is set only by this callback and stays null until it fires.
                pickedYear = contentText;
            }
        });

        // The stored birthday string is passed as the year to select; null or empty falls back to
        // mYear.
        if (TextUtils.isEmpty(MySelfInfo.getInstance().getBirthday())) {
            year_pv.setSelected("" + mYear);
        } else {
            year_pv.setSelected(MySelfInfo.getInstance().getBirthday());
        }
        if (TextUtils.isEmpty(MySelfInfo.getInstance().getConstellation())) {
            // With no stored constellation, index 0 of constellationNames is selected.
            constellation_pv.setSelected(constellationNames[0]);
        } else {
            constellation_pv.setSelected(MySelfInfo.getInstance().getConstellation());
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Nearly full width (99%) and pinned to the bottom of the screen.
        lp.width = (int) (d.widthPixels * 0.99);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, and the picker values are read afterwards.
        super.dismiss();
        if (clickListenerInterface != null) {
            sb = new StringBuffer();
            // If neither picker fired, sb stays empty and the listener still receives it. The
            // picked fields are never reset, so picks from an earlier showing carry over.
            if (pickedYear != null || pickedConstellation != null) {
                // When only the constellation was picked, the year the picker shows is used.
                if (pickedYear == null && pickedConstellation != null) {
                    // Example: the year picker showing Y and constellation C picked give "Y年C".
                    sb.append(year_pv.getSelectedText()).append("年").append(pickedConstellation);
                } else if (pickedYear != null && pickedConstellation == null) {
                    // When only the year was picked, the constellation the picker shows is used.
                    sb.append(pickedYear).append("年").append(constellation_pv.getSelectedText());
                } else {
                    sb.append(pickedYear).append("年").append(pickedConstellation);
                }
            }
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
