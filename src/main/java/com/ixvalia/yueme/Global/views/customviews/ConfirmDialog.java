/*
 * A two-button confirmation dialog. The caller can set a title, an optional tips line, a centred
 * title and an optional icon beside the title, and these are applied when the views are built. The
 * setters only record values in fields, and initView and setData read them, so configuration made
 * after those have run does not reach the screen. Cancel and confirm both dismiss the dialog and
 * then call their matching callback if one is set. An arbitrary tag object can be attached for the
 * caller's own use.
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
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.Global.utils.JWLog;
import com.ixvalia.yueme.R;

public class ConfirmDialog extends BaseDialog {
    public static final String TAG = ConfirmDialog.class.getSimpleName();
    private View view;
    private ClickListenerInterface clickListenerInterface;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvTitle;

    private String title;
    private String cancelButtonText;
    private String confirmButtonText;
    private OnCancelClickListener onCancelClickListener;
    boolean isDrawable = false;
    int resId;
    boolean isCenter = false;
    boolean isTips = false;
    String tips;
    private TextView tv_tips;
    Object tag;

    public ConfirmDialog(Context context, String title, String cancelButtonText, String confirmButtonText) {
        super(context);
        this.title = title;
        this.cancelButtonText = cancelButtonText;
        this.confirmButtonText = confirmButtonText;
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_normal_layou, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        // The width is 80% of the screen width, truncated to an int: a display 1080 pixels wide
        // gives 864.
        lp.width = (int) (d.widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvCancel = (TextView) view.findViewById(R.id.left_button);
        tvConfirm = (TextView) view.findViewById(R.id.right_button);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tvCancel.setText(cancelButtonText);
        tvConfirm.setText(confirmButtonText);
        // The icon is placed inside a layout listener, because where it goes depends on the
        // title's measured width.
        if (isDrawable) {
            setDrawable();
        }
        if (isCenter) {
            tvTitle.setGravity(Gravity.CENTER);
        }
        if (isTips) {
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(tips);
        }
    }

    @Override
    protected void setListener() {
        ClickListener listener = new ClickListener();
        tvCancel.setOnClickListener(listener);
        tvConfirm.setOnClickListener(listener);
    }

    @Override
    protected void setData() {
        tvTitle.setText(title);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }


    /**
     * This only records the resource and raises the flag; it has an effect only if called before
     * initView reads isDrawable.
     */
    public void setDrawable(int resId) {
        this.resId = resId;
        this.isDrawable = true;
    }

    public void setCenter() {
        this.isCenter = true;
    }

    public void setTips(String tips) {
        this.tips = tips;
        this.isTips = true;
    }

    /**
     * This only updates the field. The title view shows the new value only if setData runs
     * afterwards, and setDrawable's centring also measures this value.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDrawable() {
        // tvTitle has no width until it has been laid out, so the placement waits for a global
        // layout pass.
        ViewTreeObserver vto = tvTitle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                JWLog.e(TAG, "onGlobalLayout");
                // The listener removes itself first so the placement runs once; otherwise it would
                // run again on each layout pass, including the one caused by setCompoundDrawables
                // below.
                tvTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Drawable drawable = mContext.getResources().getDrawable(resId);
                float tv_width = tvTitle.getPaint().measureText(title);
                int dr_width = drawable.getIntrinsicWidth();
                int pd = mContext.getResources().getDimensionPixelSize(R.dimen.my_up_margin);
                // This offset centres the icon, the gap and the text as one group. For example,
                // with a view 800 wide, text 300, icon 60 and padding 20, the result is
                // (800-300-60-20)/2 = 210. Content wider than the view gives a negative offset.
                int start = (int) ((tvTitle.getWidth() - tv_width - dr_width - pd) / 2);
                JWLog.e(TAG, tvTitle.getWidth() + "," + tv_width + "," + dr_width + "," + pd + "," + start);
                // The bounds keep the icon's intrinsic size, moved right by start;
                // setCompoundDrawables uses these bounds exactly as set.
                drawable.setBounds(start, 0, drawable.getIntrinsicWidth() + start, drawable.getIntrinsicHeight());
                tvTitle.setCompoundDrawables(drawable, null, null, null);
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

    public interface ClickListenerInterface {

        void doConfirm();

    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    public class ClickListener implements View.OnClickListener {
        public ClickListener() {
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.left_button:

                    // The dialog is dismissed even when no cancel listener is set.
                    dismiss();
                    if (onCancelClickListener != null) {
                        onCancelClickListener.onCancelClick();
                    }
                    break;
                case R.id.right_button:

                    dismiss();
                    if (clickListenerInterface != null) {
                        clickListenerInterface.doConfirm();
                    }
                    break;
            }
        }
    }
}
