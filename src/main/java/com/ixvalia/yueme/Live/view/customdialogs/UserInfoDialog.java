/*
 * A bottom sheet showing another user's profile in a live room: avatar, nickname, sex icon, id,
 * follow and fan counts, and a follow button. The caller must pass the user in through setInfo
 * before setData runs, because setData leaves the views empty when info is null. Tapping the home
 * row opens UserInfoActivity for that user and closes the sheet. Tapping the follow row posts a
 * follow request, and syncAttentionStatus keeps the row's icon and clickability in step with
 * info's is_follow flag.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Live.presenters.LiveHelper;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.My.views.activity.UserInfoActivity;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDialog extends BaseDialog implements View.OnClickListener {
    private View view;
    private CircleImageView civ_user_headIcon;
    private ImageView iv_sex, iv_attention;   // 性别  关注
    private TextView tv_nickname, tv_id, tv_attentiion, tv_fans, tv_attention_text;  //昵称   id    关注    粉丝
    private LinearLayout ll_home, ll_attention; //个人中心     关注
    /**
     * Set from outside through setInfo. Its is_follow value is updated in place after a successful
     * follow.
     */
    private UserInfo info;
    private LiveHelper mHelper;

    public UserInfoDialog(Context context, LiveHelper helper) {
        super(context);
        this.mHelper = helper;
    }

    @Override
    protected void setListener() {
        ll_attention.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        civ_user_headIcon.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        if (info != null) {
            setDatas();
        }
    }

    @Override
    protected void initView() {
        // The views are looked up in view, so init must already have inflated it.
        civ_user_headIcon = (CircleImageView) view.findViewById(R.id.circleimageview);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        iv_attention = (ImageView) view.findViewById(R.id.iv_attention);
        tv_nickname = (TextView) view.findViewById(R.id.name);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        tv_attentiion = (TextView) view.findViewById(R.id.attention);
        tv_fans = (TextView) view.findViewById(R.id.followersCount);
        tv_attention_text = (TextView) view.findViewById(R.id.tv_attention_text);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);        //个人信息
        ll_attention = (LinearLayout) findViewById(R.id.ll_attention); //关注
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_userinfo, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        // Full screen width, a height from dip2px(218), anchored at the bottom.
        params.height = (int) dip2px(218);
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Views whose ids match no case cause no action.
        switch (v.getId()) {
            case R.id.ll_home:
                jumpToUserInfoActivity();
                break;
            case R.id.ll_attention:
                attention();
                break;
        }
    }

    /**
     * 进入 个人资料 activity
     */
    private void jumpToUserInfoActivity() {
        Intent intent = new Intent(mContext, UserInfoActivity.class);
        // The user goes as the "user" extra and 2 as a plain "requestCode" int extra. The activity
        // is started with startActivity, not startActivityForResult, so the code is only data for
        // the target.
        intent.putExtra("user", info);
        intent.putExtra("requestCode", 2);
        mContext.startActivity(intent);
        dismiss();
    }

    /**
     * 点击关注按钮
     */
    private void attention() {
        JSONObject obj = new JSONObject();
        try {
            // follow_id is the shown user's id. If building the body throws, the exception is only
            // printed and the request is still sent.
            obj.put("follow_id", info.getUser_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpAsyncTask task = new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                // Any success marks the user as followed locally without reading the response.
                // syncAttentionStatus keeps the button unclickable (it is turned off while the
                // request runs), so no second follow request is sent.
                info.setIs_follow(1);
                syncAttentionStatus();
            }

            @Override
            public void onFail(String error) {
                // On failure is_follow is unchanged, and the button is clickable again for a retry.
                syncAttentionStatus();
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }
        };
        // The row is made unclickable before the request starts, so a double tap cannot send two
        // follow requests. syncAttentionStatus in either callback then decides its final state.
        ll_attention.setClickable(false);
        task.start(HttpConstants.NORMALPOST, HttpConstants.ATTENTION, obj);
    }

    /**
     * Fills every view from info, so info must be non-null. Being public, it can be called again
     * after info changes to refresh the sheet.
     */
    public void setDatas() {
        //头像
        if (!TextUtils.isEmpty(info.getHead_url())) {
            Picasso.with(mContext).load(info.getHead_url())
                    .placeholder(R.mipmap.circleimageview_default_icon)
                    .error(R.mipmap.circleimageview_default_icon)
                    .into(civ_user_headIcon);
        } else {
            // With no head URL, the default icon resource is loaded directly instead of a remote
            // image.
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(civ_user_headIcon);
        }
        //昵称
        tv_nickname.setText(TextUtils.isEmpty(info.getNickname()) ? "" : info.getNickname());
        //性别
        if (info.getSex() == 0) {          //未知
            // Sex code 0 hides the icon, and 1 and 2 pick the two icons. Any other value leaves
            // iv_sex as it already was.
            iv_sex.setVisibility(View.GONE);
        } else if (info.getSex() == 1) {   //男
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.man);
        } else if (info.getSex() == 2) {    //女
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.woman);
        }
        //用户id
        tv_id.setText(info.getUser_id() + "");
        //关注
        tv_attentiion.setText(info.getFollow() + "");
        //粉丝
        tv_fans.setText(info.getFans() + "");
        //是否关注
        syncAttentionStatus();
    }

    /**
     * 同步关注按钮状态
     */
    private void syncAttentionStatus() {
        // is_follow 0 means not followed: the follow icon shows and taps are allowed. Any other
        // value shows the followed icon and blocks taps, so an already-followed user cannot be
        // followed again from here.
        if (info.getIs_follow() == 0) {
            //可点击
            iv_attention.setImageResource(R.mipmap.attention_not);
            ll_attention.setClickable(true);
        } else {
            //不可点击
            iv_attention.setImageResource(R.mipmap.attention_normal);
            ll_attention.setClickable(false);
        }
    }

    /**
     * Only stores the user. The views are filled later by setData or by an explicit setDatas call.
     */
    public void setInfo(@NonNull UserInfo info) {
        this.info = info;
    }
}
