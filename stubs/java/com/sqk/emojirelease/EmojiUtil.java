/*
 * Stand-in for the emoji library com.sqk.emojirelease (EmojiUtil). This is NOT the published
 * library: the stand-in's emoji are Unicode characters, so text needs no image lookup. Turning
 * text into a Spannable marks each emoji of the panel with a slightly larger size; a keyboard
 * delete removes an emoji as one character.
 */
package com.sqk.emojirelease;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiUtil {
    /* the panel's emoji, as Unicode code points */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60E, 0x1F60D, 0x1F618, 0x1F61C,
            0x1F622, 0x1F62D, 0x1F621, 0x1F633, 0x1F44D, 0x1F44F
    };
    private static final float EMOJI_SIZE = 1.2f;

    private static List<Emoji> emojiList;

    /**
     * The emoji of the panel, in panel order.
     */
    public static synchronized List<Emoji> getEmojiList() {
        if (emojiList == null) {
            List<Emoji> list = new ArrayList<Emoji>();
            for (int codePoint : CODE_POINTS) {
                list.add(new Emoji(new String(Character.toChars(codePoint))));
            }
            emojiList = Collections.unmodifiableList(list);
        }
        return emojiList;
    }

    /**
     * text as a Spannable with each panel emoji shown slightly larger. Declared IOException is the
     * library's (it reads emoji images); the stand-in reads none.
     */
    public static CharSequence handlerTextToEmojiSpannable(String text, Context context) throws IOException {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            int length = Character.charCount(codePoint);
            if (isPanelEmoji(codePoint)) {
                spannable.setSpan(new RelativeSizeSpan(EMOJI_SIZE), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += length;
        }
        return spannable;
    }

    private static boolean isPanelEmoji(int codePoint) {
        for (int c : CODE_POINTS) {
            if (c == codePoint) {
                return true;
            }
        }
        return false;
    }
}
