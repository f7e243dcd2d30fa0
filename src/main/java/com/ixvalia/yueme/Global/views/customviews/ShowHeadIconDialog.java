/*
 * Shows an image in a square dialog as wide as the screen, loaded with Picasso from the string set
 * by setHeadIcon, or the default icon when that string is empty. init sizes the window and stores
 * the width, which initView then uses as the image height. Tapping the image dismisses the dialog.
 */
package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvalia.yueme.Global.presenters.BaseDialog;
import com.ixvalia.yueme.R;

import it.sephiroth.android.library.picasso.Picasso;

public class ShowHeadIconDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = ShowHeadIconDialog.class.getSimpleName();
    private View view;
    private ImageView iv_content;
    private int display_width;
    private String headIcon;

    public ShowHeadIconDialog(Context context) {
        super(context);
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    @Override
    protected void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_imageview, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        // Stored because initView sets the image height from it, so initView needs init to have
        // run first.
        display_width = d.widthPixels;
        lp.width = display_width;
        lp.height = display_width;
        lp.gravity = Gravity.CENTER;
        // 1.0 dims the area behind the window fully.
        lp.dimAmount = 1.0f;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void initView() {
        iv_content = (ImageView) view.findViewById(R.id.iv_content);
        ViewGroup.LayoutParams params = iv_content.getLayoutParams();
        params.height = display_width;
        iv_content.setLayoutParams(params);
    }

    @Override
    protected void setListener() {
        iv_content.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // setHeadIcon must be called before setData for the string to be used; null or empty loads
        // the default icon.
        if (TextUtils.isEmpty(headIcon)) {
            Picasso.with(mContext).load(R.mipmap.circleimageview_default_icon).into(iv_content);
        } else {
            // The default icon shows while the image loads and takes its place if loading fails.
            Picasso.with(mContext).load(headIcon)
                    .placeholder(R.mipmap.circleimageview_default_icon)
                    .error(R.mipmap.circleimageview_default_icon).into(iv_content);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
