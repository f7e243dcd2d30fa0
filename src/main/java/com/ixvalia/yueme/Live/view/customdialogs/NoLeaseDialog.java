/*
 * A dialog that only shows the dialog_no_yueme layout. init pins it to the bottom of the screen at
 * full width. Its listener, data and view hooks are empty because no view in the layout is read or
 * wired here.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.R;

public class NoLeaseDialog extends BaseDialog {
    private View view;

    public NoLeaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_yueme,null);
        setContentView(view);
        Window dialogWindow = this.getWindow();

        android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        // The 150 dp height is converted to pixels by dip2px before being set on the window.
        params.height = (int)dip2px(150);
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }
}
