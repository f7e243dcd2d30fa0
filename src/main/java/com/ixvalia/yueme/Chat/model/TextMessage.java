/*
 * Models a chat text message whose emoji travel as text codes. One constructor wraps a received
 * SDK message; the other builds an outgoing one with a single text element. getText joins the text
 * and face elements in order, and showMessage turns that joined text into emoji images for
 * display.
 */
package com.ixvalia.yueme.Chat.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.sqk.emojirelease.EmojiUtil;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 文本消息（表情以文字编码的形式放在文本里）
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 由输入框内容构造一条待发送的文本消息
     */
    public TextMessage(CharSequence s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s.toString());
        message.addElement(elem);
    }

    /**
     * 取出消息中所有文本（表情元素取其编码）
     */
    private String getText() {
        // Elements are joined in their order; element types other than Text and Face add nothing,
        // so a message holding only such elements gives an empty string.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            if (elem == null) continue;
            if (elem.getType() == TIMElemType.Text) {
                result.append(((TIMTextElem) elem).getText());
            } else if (elem.getType() == TIMElemType.Face) {
                byte[] data = ((TIMFaceElem) elem).getData();
                if (data != null) {
                    // A face element adds its data decoded as UTF-8, in its place between the text
                    // parts.
                    result.append(new String(data, Charset.forName("UTF-8")));
                }
            }
        }
        return result.toString();
    }

    @Override
    public String getSummary() {
        return getText();
    }

    @Override
    public SpannableStringBuilder showMessage(Context context) {
        String text = getText();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        try {
            // 将表情编码转换成表情图片
            stringBuilder.append(EmojiUtil.handlerTextToEmojiSpannable(text, context));
        } catch (IOException e) {
            Log.e(TAG, "emoji convert failed: " + e.getMessage());
            // If emoji conversion fails, the raw text with its emoji codes is shown instead, so
            // the message still shows its text.
            stringBuilder.append(text);
        }
        return stringBuilder;
    }
}
