/*
 * Shows a dialog with a title, one text field and a confirm button, and passes the field's text to
 * a ClickListenerInterface when the button is tapped. init inflates the layout and makes it the
 * centred content. initView finds the field and button in that layout and writes the title and
 * button text. setListener and setData then use those views, so each needs initView to have run
 * first. dismiss is overridden to hide the keyboard that init asks to show.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.R;

/**
 * Input dialog: a title, a text field prefilled with the given text and one button. The button
 * closes the dialog and hands the typed text (as typed, possibly empty) to the listener. Every
 * show starts again from the given text, so a reused dialog comes up clean.
 */
public class Customdialog extends BaseDialog {

    /**
     * Root of the inflated layout; set in init, and initView looks up the title, field and button
     * in it.
     */
    private View view;
    private String title;
    private String confirmButtonText;
    private String content;
    private ClickListenerInterface clickListenerInterface;
    private EditText et_content;
    private TextView tv_confirm;

    public Customdialog(Context context, String title, String confirmButtonText, String content) {
        super(context);
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.content = content;
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_customdialog, null);
        setCenterContentView(view);
        // The keyboard comes up with the dialog.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void initView() {
        et_content = (EditText) view.findViewById(R.id.et_custom_content);
        tv_confirm = (TextView) view.findViewById(R.id.tv_custom_confirm);
        ((TextView) view.findViewById(R.id.tv_custom_title)).setText(title);
        tv_confirm.setText(confirmButtonText);
    }

    @Override
    protected void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before dismiss, and the listener runs after the dialog has been
                // told to close; with no listener a tap only closes it.
                String text = et_content.getText().toString();
                dismiss();
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm(text);
                }
            }
        });
    }

    @Override
    protected void setData() {
        // A null content shows an empty field; the cursor then goes to the end so typing adds to
        // the text.
        et_content.setText(content == null ? "" : content);
        et_content.setSelection(et_content.getText().length());
        et_content.requestFocus();
    }

    @Override
    public void dismiss() {
        // The field is null until initView has run, so a dismiss before that only closes the
        // dialog.
        if (et_content != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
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
