package com.ixvalia.yueme.Global.views.customviews;

import android.content.Context;

/**
 * 昵称对话框: the text dialog prefilled with the current nickname; the button closes it and hands the
 * typed name, untrimmed, to the listener (the caller refuses a name with "%").
 */
public class MingZidialog extends Customdialog {

    public MingZidialog(Context context, String title, String confirmButtonText, String nickname) {
        super(context, title, confirmButtonText, nickname);
    }
}
