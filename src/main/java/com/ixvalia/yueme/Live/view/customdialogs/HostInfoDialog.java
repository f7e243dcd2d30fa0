/*
 * Shows a screen-wide profile sheet of fixed height, anchored to the bottom, for a user the caller
 * supplies through setDatas(UserInfo) before setData runs. setData draws nothing while that info
 * is null. Otherwise setDatas() copies each profile field into its view. Tapping the head icon
 * opens an enlarged head-icon dialog, and the menu text opens ReportActivity. For users flagged
 * for leasing, the lease time, dates and content grid are also filled in.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Global.views.customviews.MyGridView;
import com.ixvalia.yueme.Global.views.customviews.ShowHeadIconDialog;
import com.ixvalia.yueme.Live.view.activity.ReportActivity;
import com.ixvalia.yueme.My.adapter.YueMeContentAdapter;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.Calendar;

public class HostInfoDialog extends BaseDialog implements View.OnClickListener {

    private View view;
    private CircleImageView civ_user_headIcon;
    private TextView tv_report;
    private TextView tv_nickname;
    private ImageView iv_sex;
    private TextView tv_id;
    private TextView tv_attention;
    private TextView tv_fans;
    private TextView tv_year;
    private TextView tv_constellation;
    private TextView tv_profession;
    private TextView tv_hobby;
    private TextView tv_yueme_time;
    private TextView tv_yueme_date;
    private MyGridView gv_content;
    private YueMeContentAdapter adapter;
    /**
     * Created on the first head-icon click and reused for every later click.
     */
    private ShowHeadIconDialog dialog;
    private UserInfo info;
    /**
     * Lease content split on semicolons; this array backs the grid adapter.
     */
    private String[] content;


    public HostInfoDialog(Context context) {
        super(context);
    }


    @Override
    protected void setListener() {
        tv_report.setOnClickListener(this);
        civ_user_headIcon.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The null check lets the dialog be built before a user is assigned; nothing is rendered
        // in that case.
        if (info != null) {
            setDatas();
        }
    }

    @Override
    protected void initView() {
        // Every lookup goes through the view from init, so init must run first.
        civ_user_headIcon = (CircleImageView) view.findViewById(R.id.circleimageview);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_report = (TextView) view.findViewById(R.id.tv_menu);
        // The layout's menu text is forced visible here and serves as the report entry point.
        tv_report.setVisibility(View.VISIBLE);
        tv_nickname = (TextView) view.findViewById(R.id.name);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        tv_attention = (TextView) view.findViewById(R.id.attention);
        tv_fans = (TextView) view.findViewById(R.id.followersCount);
        tv_year = (TextView) view.findViewById(R.id.tv_year);
        tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
        tv_profession = (TextView) view.findViewById(R.id.tv_profession);
        tv_hobby = (TextView) view.findViewById(R.id.tv_hobby);
        tv_yueme_time = (TextView) view.findViewById(R.id.tv_yueme_time);
        tv_yueme_date = (TextView) view.findViewById(R.id.tv_yueme_date);
        gv_content = (MyGridView) view.findViewById(R.id.gv_content);
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_hostinfo, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        // Width spans the whole screen while height is fixed at dip2px(300).
        params.height = (int) dip2px(300);
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // ReportActivity is started without extras, so this dialog passes it no user data.
            case R.id.tv_menu: {
                Intent intent = new Intent(mContext, ReportActivity.class);
                mContext.startActivity(intent);
                break;
            }
            case R.id.circleimageview: {
                // The head URL is read only when the dialog is first built, so assigning new info
                // later does not change an existing one. Unlike setData, this path needs info to
                // be non-null.
                if (dialog == null) {
                    dialog = new ShowHeadIconDialog(mContext);
                    dialog.setHeadIcon(TextUtils.isEmpty(info.getHead_url()) ? "" : info.getHead_url());
                }
                dialog.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills every view from info. It relies on info being non-null, which setData checks before
     * calling it.
     */
    public void setDatas() {
        // With a head URL, the default icon serves as both placeholder and error image; without
        // one, the default icon is loaded directly.
        if (!TextUtils.isEmpty(info.getHead_url())) {
            Picasso.with(mContext)
                    .load(info.getHead_url())
                    .placeholder(R.mipmap.circleimageview_default_icon)
                    .error(R.mipmap.circleimageview_default_icon)
                    .into(civ_user_headIcon);
        } else {
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(civ_user_headIcon);
        }
        tv_nickname.setText(TextUtils.isEmpty(info.getNickname()) ? "" : info.getNickname());
        //性别：1男，2女，0不显示
        if (info.getSex() == 0) {
            // Sex values other than 0, 1 and 2 leave the icon's earlier visibility and image
            // unchanged.
            iv_sex.setVisibility(View.GONE);
        } else if (info.getSex() == 1) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.man);
        } else if (info.getSex() == 2) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.woman);
        }
        // Concatenating with an empty string hands setText text, because an int passed alone to
        // setText would be taken as a resource id.
        tv_id.setText(info.getUser_id() + "");
        tv_attention.setText(info.getFollow() + "");
        tv_fans.setText(info.getFans() + "");
        // Age 0 covers both a missing birthday and a birthday equal to the current year; the age
        // view is then hidden, and the other branch never makes it visible again.
        if (this.getAge() == 0) {
            tv_year.setVisibility(View.GONE);
        } else {
            tv_year.setText(this.getAge() + "岁");
        }
        tv_constellation.setText(info.getConstellation());
        tv_profession.setText(info.getProfession());
        tv_hobby.setText(info.getHobby());
        //是否为约妹用户;0否，1是
        if (info.getIs_lease() == 1) {
            tv_yueme_time.setText(info.getLease_time());
            tv_yueme_date.setVisibility(View.VISIBLE);
            // Example: a lease date of "Mon;Wed" is shown as "Mon  Wed".
            tv_yueme_date.setText(info.getLease_date().replace(";", "  "));
            // Example: content "a;b;c" yields three grid cells; a new adapter is built on each
            // call.
            content = info.getLease_content().split(";");
            adapter = new YueMeContentAdapter(mContext, content);
            gv_content.setAdapter(adapter);
        } else {
            // For any other flag the time is blanked and the date hidden, while the grid keeps any
            // adapter set on an earlier call.
            tv_yueme_time.setText("");
            tv_yueme_date.setVisibility(View.GONE);
        }
    }

    public void setDatas(UserInfo info) {
        this.info = info;
    }

    /**
     * Treats the birthday field as a bare year: if the current year is Y and the birthday is Y-30,
     * the age is 30. The result follows the device clock, and a non-numeric birthday makes
     * parseInt throw NumberFormatException.
     */
    private int getAge() {
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        return TextUtils.isEmpty(info.getBirthday()) ? 0 : curYear - Integer.parseInt(info.getBirthday());
    }
}
