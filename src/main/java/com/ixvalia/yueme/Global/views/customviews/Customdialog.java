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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalia.yueme.R;

/**
 * Input dialog: a title, a text field prefilled with the given text and one button. The button
 * closes the dialog and hands the typed text (as typed, possibly empty) to the listener. Every
 * show starts again from the given text, so a reused dialog comes up clean.
 */
public class Customdialog extends Dialog {

    private Context context;
    private String title;
    private String confirmButtonText;
    private String content;
    private ClickListenerInterface clickListenerInterface;
    private EditText et_content;

    public Customdialog(Context context, String title, String confirmButtonText, String content) {
        super(context, R.style.dialog);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_customdialog, null);
        setContentView(view);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_custom_title);
        et_content = (EditText) view.findViewById(R.id.et_custom_content);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_custom_confirm);
        tv_title.setText(title);
        tv_confirm.setText(confirmButtonText);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_content.getText().toString();
                dismiss();
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm(text);
                }
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // 80% of the screen width, centred; the keyboard comes up with the dialog.
        lp.width = (int) (d.widthPixels * 0.8);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        et_content.setText(content == null ? "" : content);
        et_content.setSelection(et_content.getText().length());
        et_content.requestFocus();
    }

    @Override
    public void dismiss() {
        if (et_content != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
            }
        }
        super.dismiss();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        void doConfirm(String text);
    }
}
