/*
 * A centered profile dialog whose content is handled by DialogUserInfoManager, built in initView
 * around the inflated container and its avatar view. Callers pass the request code, user and day
 * contribution through enter, which only stores them. setData later hands them to the manager, so
 * enter must be called first. Tapping the blank area dismisses the dialog.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.utils.DensityUtil;
import com.ixvalia.yueme.Global.views.customviews.CircleImageView;
import com.ixvalia.yueme.Live.model.DayContribution;
import com.ixvalia.yueme.Live.presenters.DialogUserInfoManager;
import com.ixvalia.yueme.Live.presenters.LiveHelper;
import com.ixvalia.yueme.My.model.UserInfo;
import com.ixvalia.yueme.R;

public class UserInfoDialogNew extends BaseDialog implements View.OnClickListener{
    private int requestCode;
    private UserInfo info;
    private DayContribution contribution;

    private View view;
    private View view_blank;
    private DialogUserInfoManager manager;
    private LiveHelper helper;

    public UserInfoDialogNew(Context context, LiveHelper helper) {
        super(context);
        this.helper = helper;
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_live_userinfo_container, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The dialog is the screen size minus margins converted by DensityUtil.dip2px. For
        // example, a 1080-pixel-wide screen where dip2px(72) returns 216 gives 1080 - 216 = 864
        // pixels wide. The height is reduced by dip2px(145) the same way.
        params.width = dm.widthPixels - DensityUtil.dip2px(mContext, 72);
        params.height = dm.heightPixels - DensityUtil.dip2px(mContext, 145);
        params.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(params);
    }

    @Override
    protected void initView() {
        CircleImageView civ_head_icon = (CircleImageView) view.findViewById(R.id.civ_icon);
        view_blank = view.findViewById(R.id.view_blank);
        // The manager gets the whole inflated view plus the avatar, so it must be created after
        // init has built view.
        manager = new DialogUserInfoManager(view, civ_head_icon, mContext, helper);
    }

    @Override
    protected void setListener() {
        view_blank.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        manager.setRequestCode(requestCode, info, contribution);
    }

    public void enter(int requestCode, UserInfo info, DayContribution contribution){
        this.requestCode = requestCode;
        this.info = info;
        this.contribution = contribution;
    }

    /**
     * Forwards to the manager, so it works only after initView has created it. Before that,
     * manager is still null.
     */
    public void refreshFriendStatus(int is_friend){
        manager.refreshFriendStatus(is_friend);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // view_blank is the only view given a listener here, and tapping it closes the dialog.
            case R.id.view_blank:
                dismiss();
                break;
        }
    }
}
