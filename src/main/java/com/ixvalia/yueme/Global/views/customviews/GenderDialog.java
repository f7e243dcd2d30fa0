package com.ixvalia.yueme.Global.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.ixvalia.yueme.R;

/**
 * 选择性别: two choices, 男 and 女. A tap checks the choice and reports it at once; the dialog
 * stays open so the check can be seen, and the caller dismisses it.
 */
public class GenderDialog extends Dialog {

    private Context context;
    private ClickListenerInterface clickListenerInterface;
    private RadioButton rb_man;
    private RadioButton rb_woman;

    public GenderDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gender, null);
        setContentView(view);
        rb_man = (RadioButton) view.findViewById(R.id.rb_gender_man);
        rb_woman = (RadioButton) view.findViewById(R.id.rb_gender_woman);
        rb_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_man.setChecked(true);
                rb_woman.setChecked(false);
                if (clickListenerInterface != null) {
                    clickListenerInterface.doman();
                }
            }
        });
        rb_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_woman.setChecked(true);
                rb_man.setChecked(false);
                if (clickListenerInterface != null) {
                    clickListenerInterface.dowoman();
                }
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        void doman();

        void dowoman();
    }
}
