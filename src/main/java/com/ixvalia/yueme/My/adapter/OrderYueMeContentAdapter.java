package com.ixvalia.yueme.My.adapter;

import android.content.Context;

/**
 * Grid of the content items of one order row. The row's adapter is kept with the row and gets the
 * items of each order bound to it through setContent.
 */
public class OrderYueMeContentAdapter extends YueMeContentAdapter {

    public OrderYueMeContentAdapter(Context context) {
        super(context, null);
    }

    /**
     * Replaces the items; call notifyDataSetChanged afterwards. Empty strings (from an empty
     * content field) get no cell.
     */
    public void setContent(String[] content) {
        int count = 0;
        if (content != null) {
            for (String item : content) {
                if (item != null && item.trim().length() > 0) {
                    count++;
                }
            }
        }
        String[] items = new String[count];
        int i = 0;
        if (content != null) {
            for (String item : content) {
                if (item != null && item.trim().length() > 0) {
                    items[i++] = item.trim();
                }
            }
        }
        this.content = items;
    }
}
