/*
 * Builds a one-button dialog on BaseDialog's hooks: init inflates the layout and sizes the window,
 * initView binds views and applies options, setListener wires the button and setData writes the
 * title. setDrawable(int), setCenter and setTips only record flags and values, and initView reads
 * them, so they must be called before it runs. The button dismisses the dialog and then calls the
 * registered ClickListenerInterface, if there is one.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.R;

public class OnebtnDialog extends BaseDialog {
    public static final String TAG = ConfirmDialog.class.getSimpleName();
    private TextView tvTitle;
    private TextView tvConfirm;
    private ClickListenerInterface clickListenerInterface;
    private View view;
    private String title;
    private String confirmButtonText;
    /**
     * Value stored for the caller through setTag and getTag; nothing else in this class reads it.
     */
    Object tag;

    /**
     * Drawable resource placed left of the title; used only when isDrawable is set.
     */
    int resId;
    boolean isDrawable=false;
    boolean isCenter=false;
    boolean isTips=false;
    String tips;
    private TextView tv_tips;

    public OnebtnDialog(Context context, String title, String confirmButtonText) {

        super(context);
        this.title = title;
        this.confirmButtonText = confirmButtonText;
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_onebtn_layou, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        // The window takes 80% of the screen width; for a 1080 px screen that is 864 px.
        lp.width = (int) (d.widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvConfirm = (TextView) view.findViewById(R.id.right_button);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tvConfirm.setText(confirmButtonText);
        // Placement waits for layout, because the offset needs the title view's measured width.
        if(isDrawable){
            setDrawable();

        }

        if(isCenter){
            tvTitle.setGravity(Gravity.CENTER);
        }
        if(isTips){
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(tips);
        }
    }

    @Override
    protected void setListener() {
        ClickListener listener = new ClickListener();
        tvConfirm.setOnClickListener(listener);
    }

    @Override
    protected void setData() {
        tvTitle.setText(title);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.right_button: {
                    // Dismisses before calling the callback, so the callback runs after the dialog
                    // is closed.
                    dismiss();
                    if (clickListenerInterface != null) {
                        clickListenerInterface.doConfirm();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public interface ClickListenerInterface {
        void doConfirm();
    }

    public void setDrawable(int resId) {
        this.resId=resId;
        isDrawable=true;
    }


    public void setCenter(){
        isCenter=true;
    }
    public void setTips(String tips){
        this.tips=tips;
        isTips=true;

    }

    /**
     * Only stores the title; the view gets it through setData.
     */
    public void setTitle(String title){
        this.title=title;
    }

    public String getTitle(){
        return this.title;
    }
    /**
     * Reads tvTitle, so it works only after initView has bound it.
     */
    public void  setDrawable(){

        ViewTreeObserver vto= tvTitle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new  ViewTreeObserver .OnGlobalLayoutListener()    {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                JWLog.e(TAG,"onGlobalLayout");
                // Removed on the first callback so the offset is computed only once.
                tvTitle .getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Drawable  drawable  = mContext.getResources().getDrawable(resId);
                // Width of the title text in pixels with the view's current paint.
                float tv_width=tvTitle.getPaint().measureText(title);
                int dr_width=drawable.getIntrinsicWidth();
                int pd =mContext.getResources().getDimensionPixelSize(R.dimen.my_up_margin);
                // Centres text, drawable and gap together inside the view. Example: an 800 px
                // view, 200 px of text, a 40 px drawable and a 20 px gap give (800 − 200 − 40 −
                // 20) / 2 = 270.
                int start=(int)((tvTitle.getWidth()-tv_width-dr_width-pd)/2.0f);
                JWLog.e(TAG,tvTitle.getWidth()+","+tv_width+","+dr_width+","+pd+","+start);
                // The left bound is the computed offset, so in the example the drawable spans 270
                // to 310 px.
                drawable.setBounds(start,0, start + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvTitle  .setCompoundDrawables(drawable,null,null,null);
                tvTitle.setCompoundDrawablePadding(pd);
                tvTitle.setGravity(Gravity.CENTER);

            }
        });
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
