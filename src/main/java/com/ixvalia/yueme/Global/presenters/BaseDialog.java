package com.ixvalia.yueme.Global.presenters;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixvalia.yueme.R;

/**
 * Base of the app's dialogs, like BaseActivty for activities. On creation (the first show)
 * init sets the content view and window, initView binds the views and setListener wires them;
 * setData then runs on every show, so it always shows the latest values.
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        setListener();
    }

    @Override
    public void show() {
        super.show();
        setData();
    }

    /**
     * 设置内容，窗口宽为屏宽的80%并居中
     */
    protected void setCenterContentView(View view) {
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    /**
     * dp 转 px（调用者取整）
     */
    protected float dip2px(float dpValue) {
        return dpValue * mContext.getResources().getDisplayMetrics().density + 0.5f;
    }

    abstract protected void init();

    abstract protected void initView();

    abstract protected void setListener();

    abstract protected void setData();
}
