/*
 * A chat input dialog for the live room that sits at the bottom of the screen. The user types into
 * et_input and presses Enter. The text is sent unless it is empty, the banned flag is set, or it
 * is longer than 160 UTF-8 bytes. A sent message is one TIMTextElem in a TIMMessage, passed to
 * LiveHelper.sendGroupText. show opens the soft keyboard 300 ms later, and a global layout
 * listener dismisses the dialog once that keyboard goes away. init must set the content view
 * before initView and setListener look up et_input and the container by id.
 */
package com.ixvalia.yueme.Live.view.customdialogs;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.Global.utils.T;
import com.ixvalia.yueme.Live.presenters.LiveHelper;
import com.ixvalia.yueme.R;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 聊天输入框
 */
public class InputTextMsgDialog extends BaseDialog{
    private static final String TAG =InputTextMsgDialog.class.getSimpleName();
    private EditText et_input;
    private LiveHelper mLiveControlHelper;
    private InputMethodManager imm;
    /**
     * Pixels hidden below the visible frame on the previous layout pass; because it starts at 0, a
     * first pass with no keyboard cannot trigger a dismiss.
     */
    private int mLastDiff = 0;
    private final String reg = "[`~@#$%^&*()-_+=|{}':;,/.<>￥…（）—【】‘；：”“’。，、]";
    private Pattern pattern = Pattern.compile(reg);
    /**
     * When true, Enter shows the banned hint and keeps the typed text instead of sending it.
     */
    private boolean isBannedSpeak=false;

    /**
     * 构造
     * @param context 上下文
     */
    public InputTextMsgDialog(Context context,LiveHelper presenter) {
        super(context);
        mLiveControlHelper =presenter;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    protected void setListener() {
        //edittext发送监听
        et_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up is handled, so one Enter press acts once; Enter is consumed by
                // returning true, and every other key returns false so the EditText still handles
                // it.
                if (event.getAction() == KeyEvent.ACTION_UP) {    //KEYCODE_ENTER
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        if(et_input.getText().length() > 0){
                            if(isBannedSpeak /*用户被禁言*/) {
                                T.s(mContext.getResources().getString(R.string.banned_send_message_hint));
                            }else{
                                sendText("" + et_input.getText());
                                et_input.setText("");
                            }
                        }else {
                            T.s("输入框不得为空");
                        }
                            return true;
                    }
                }
                return false;
            }
        });

        LinearLayout rldlgview = (LinearLayout)findViewById(R.id.ll_inputdlg_view);
        rldlgview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                JWLog.e(TAG, "screenHeight = " + screenHeight +  "softInput bottom = " + r.bottom);
                // Root height minus the visible bottom: a root of 1920 with bottom 1100 gives 820
                // while the keyboard is up, and bottom 1920 gives 0 once it closes.
                int heightDifference = screenHeight- r.bottom;
                // Dismisses only on the change from a positive difference to none, meaning the
                // keyboard was open on the last pass and is gone now.
                if(heightDifference<=0&&mLastDiff>0){
                    imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                    dismiss();
                }
                JWLog.e(TAG,heightDifference+"/"+mLastDiff);
                mLastDiff = heightDifference;
            }
        });

        // A tap on the container hides the keyboard first, then closes the dialog.
        rldlgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                dismiss();
            }
        });
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void initView() {
        et_input=(EditText)findViewById(R.id.et_input);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_input_text);
        Window dialogWindow = this.getWindow();

        android.view.WindowManager.LayoutParams params = dialogWindow.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        // The window spans the full display width and is 60 dp tall, converted to pixels by
        // dip2px.
        params.height = (int)dip2px(60);
        params.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(params);
    }

    /**
     * Puts the cursor after the last character; strInfo must be non-null, and initView must
     * already have set et_input.
     */
    public void setMessageText(String strInfo){
        et_input.setText(strInfo);
        et_input.setSelection(strInfo.length());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    private void sendText(String msg) {
        if (msg.length() == 0) return;

        try {
            // The limit counts UTF-8 bytes, not characters: 160 ASCII letters pass, but 54 Chinese
            // characters at 3 bytes each make 162 and get the too-long toast.
            byte[] byte_num = msg.getBytes("utf8");
            if (byte_num.length > 160) {
                T.s("消息过长");
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        TIMMessage timMsg = new TIMMessage();
        //添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msg);
        //将elem添加到消息
        if (timMsg.addElement(elem) != 0) {
            return;
        }else {
            mLiveControlHelper.sendGroupText(timMsg);
        }
    }

    @Override
    public void show() {
        super.show();
        // The keyboard request runs 300 ms after super.show() on the Timer's own thread, not the
        // UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_input, 0);
            }
        }, 300);
    }


    public boolean isBannedSpeak() {
        return isBannedSpeak;
    }

    public void setIsBannedSpeak(boolean isBannedSpeak) {
        this.isBannedSpeak = isBannedSpeak;
    }
}
