/*
 * Shows a toast with the given text through the application context, so no Activity is needed; s
 * uses the short duration and l the long one.
 */
package com.ixvalia.yueme.Global.utils;

import android.widget.Toast;

import com.ixvalia.yueme.Global.app.YueMeApplication;

public  class T {
    public static void s(String content) {
        Toast.makeText(YueMeApplication.getContext(), content, Toast.LENGTH_SHORT).show();
    }

    public static void l(String content) {
        Toast.makeText(YueMeApplication.getContext(), content, Toast.LENGTH_LONG).show();
    }

}
