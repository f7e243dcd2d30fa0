/*
 * Shows the current user's own profile in a dialog 170 dp tall at the bottom of the screen. init
 * inflates the layout and keeps the root in the view field. initView finds the avatar and text
 * views through that field, so it needs init to have run first. setData fills those views from the
 * MySelfInfo singleton through setDatas.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalia.yueme.Global.model.MySelfInfo;
import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

public class MySelfInfoDialog extends BaseDialog{

    private CircleImageView civ_user_headIcon;
    private ImageView iv_sex;
    private ImageView iv_attention;
    private TextView tv_nickname;
    private TextView tv_id;
    private TextView tv_attentiion;
    private TextView tv_fans;
    private View view;

    public MySelfInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setData() {
        setDatas();
    }

    @Override
    protected void initView() {
        civ_user_headIcon = (CircleImageView)view.findViewById(R.id.circleimageview);
        iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
        iv_attention = (ImageView) view.findViewById(R.id.iv_attention);
        tv_nickname = (TextView)view.findViewById(R.id.name);
        tv_id = (TextView)view.findViewById(R.id.tv_id);
        tv_attentiion = (TextView)view.findViewById(R.id.attention);
        tv_fans = (TextView)view.findViewById(R.id.followersCount);
    }

    @Override
    protected void init() {
        // The inflated root is kept because initView looks up every child through it rather than
        // through the dialog.
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_userinfo_head, null);
        setContentView(view);
        Window dialogWindow = this.getWindow();

        android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        // The window spans the full display width and is 170 dp tall, converted to pixels by
        // dip2px.
        params.height = (int)dip2px(170);
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    public void setDatas() {
        MySelfInfo info =MySelfInfo.getInstance();
        // For a non-empty URL, Picasso shows the default icon while loading and again on error; a
        // null or empty URL loads the default icon directly.
        if (!TextUtils.isEmpty(info.getHead_url())) {
            Picasso.with(mContext).load(info.getHead_url()).placeholder(R.mipmap.circleimageview_default_icon).error(R.mipmap.circleimageview_default_icon).into(civ_user_headIcon);
        } else {
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(civ_user_headIcon);
        }
        // A null or empty nickname shows as an empty string.
        tv_nickname.setText(TextUtils.isEmpty(info.getNickname()) ? "" : info.getNickname());
        // Appending "" gives setText the value's text form, so an int is not read as a string
        // resource ID.
        tv_id.setText(info.getUser_id()+"");
        tv_attentiion.setText(info.getFollow() + "");
        tv_fans.setText(info.getFans()+"");
    }
}
