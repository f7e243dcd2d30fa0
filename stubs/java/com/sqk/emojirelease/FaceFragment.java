/*
 * Stand-in for the emoji library com.sqk.emojirelease (FaceFragment). This is NOT the published
 * library: a small emoji panel built in code, a grid of the Unicode emoji of EmojiUtil plus a
 * delete key. Taps go to the OnEmojiClickListener of the host (the activity, or else the parent
 * fragment).
 */
package com.sqk.emojirelease;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Builds the panel in code as rows of seven equal-width cells: the 20 emoji of
 * EmojiUtil.getEmojiList, then one delete cell, with blank views padding the last row, so 21 cells
 * make three full rows and need no padding. Each tap goes to the listener found at attach (the
 * activity first, else the parent fragment) and is dropped after detach or when neither implements
 * the interface.
 */
public class FaceFragment extends Fragment {
    private static final int COLUMNS = 7;

    /**
     * Told of every tap on the panel; the host of the fragment implements it.
     */
    public interface OnEmojiClickListener {
        void onEmojiDelete();

        void onEmojiClick(Emoji emoji);
    }

    private OnEmojiClickListener listener;

    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEmojiClickListener) {
            listener = (OnEmojiClickListener) context;
        } else if (getParentFragment() instanceof OnEmojiClickListener) {
            listener = (OnEmojiClickListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = dp(context, 8);
        panel.setPadding(padding, padding, padding, padding);
        panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        List<Emoji> emojis = EmojiUtil.getEmojiList();
        int cells = emojis.size() + 1; // the last cell is the delete key
        LinearLayout row = null;
        for (int i = 0; i < cells; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, dp(context, 6), 0, dp(context, 6));
            if (i < emojis.size()) {
                final Emoji emoji = emojis.get(i);
                cell.setText(emoji.getContent());
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                cell.setContentDescription(emoji.getContent());
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEmojiClick(emoji);
                        }
                    }
                });
            } else {
                cell.setText("删除");
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cell.setTextColor(Color.DKGRAY);
                cell.setContentDescription("删除");
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEmojiDelete();
                        }
                    }
                });
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // pad the last row so its cells keep the column width
        int rest = (COLUMNS - cells % COLUMNS) % COLUMNS;
        for (int i = 0; i < rest; i++) {
            row.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        }
        return panel;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
