package com.ixvalia.yueme.Global.presenters;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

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
