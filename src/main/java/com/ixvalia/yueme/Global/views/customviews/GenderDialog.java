/*
 * Shows a dialog with two radio buttons for the two genders and reports each tap through
 * ClickListenerInterface, doman for rb_man and dowoman for rb_woman. init inflates the layout and
 * sets it as the centred content, and initView finds both buttons in it, which setListener then
 * needs.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.R;

/**
 * 选择性别
 */
public class GenderDialog extends BaseDialog {

    private View view;
    private ClickListenerInterface clickListenerInterface;
    private RadioButton rb_man;
    private RadioButton rb_woman;

    public GenderDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_gender, null);
        setCenterContentView(view);
    }

    @Override
    protected void initView() {
        rb_man = (RadioButton) view.findViewById(R.id.rb_gender_man);
        rb_woman = (RadioButton) view.findViewById(R.id.rb_gender_woman);
    }

    /**
     * A tap checks the choice and reports it at once; the dialog stays open so the check can be
     * seen, and the caller dismisses it.
     */
    @Override
    protected void setListener() {
        rb_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are set by hand on every tap, so afterwards exactly the tapped one
                // is checked, whatever the layout does.
                rb_man.setChecked(true);
                rb_woman.setChecked(false);
                // With no listener the tap only changes the check.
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
    }

    /**
     * Nothing is preselected here, so both buttons start as the layout defines them.
     */
    @Override
    protected void setData() {
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        void doman();

        void dowoman();
    }
}
