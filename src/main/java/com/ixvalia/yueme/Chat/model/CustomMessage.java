/*
 * Wraps an IM message whose first element is a custom element carrying JSON, and reads its "type"
 * field to tell order notices from other custom data. One constructor parses a received message.
 * The other builds a new order notice holding the user id and a fixed description. Order notices
 * show one of two fixed texts, depending on whether the own user sent them; other custom messages
 * show their element description.
 */
package com.ixvalia.yueme.Chat.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Global.utils.Constants;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

import java.nio.charset.Charset;

/**
 * 自定义消息：预约下单、支付完成后发给对方的订单通知
 * 数据为 {"type":"order","user_id":"..."}
 */
public class CustomMessage extends Message {

    private static final String ORDER_DESC = "[订单消息]";
    private static final String ORDER_SELF_TEXT = "我发起了一个约会订单，请到“我的订单”中查看";
    private static final String ORDER_OTHER_TEXT = "对方发起了一个约会订单，请到“我的订单”中查看";

    /**
     * Stays null when parsing finds no custom element or no readable JSON, and isOrder is then
     * false.
     */
    private String type;

    public CustomMessage(TIMMessage message) {
        this.message = message;
        parse();
    }

    /**
     * 构造一条订单通知
     *
     * @param userId 订单相关用户的id
     */
    public CustomMessage(String userId) {
        this.type = Constants.ORDER;
        message = new TIMMessage();
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("user_id", userId);
        TIMCustomElem elem = new TIMCustomElem();
        // The data is encoded as UTF-8, matching the decoding in parse.
        elem.setData(data.toJSONString().getBytes(Charset.forName("UTF-8")));
        elem.setDesc(ORDER_DESC);
        message.addElement(elem);
    }

    /**
     * Only the first element is read. A message with no elements, or whose first element is not
     * Custom, leaves type null.
     */
    private void parse() {
        if (message == null || message.getElementCount() == 0
                || message.getElement(0).getType() != TIMElemType.Custom) {
            return;
        }
        byte[] bytes = ((TIMCustomElem) message.getElement(0)).getData();
        if (bytes == null) return;
        try {
            JSONObject data = JSONObject.parseObject(new String(bytes, Charset.forName("UTF-8")));
            if (data != null) {
                type = data.getString("type");
            }
        } catch (Exception e) {
            // Malformed data is logged and swallowed. type stays null, so the message is shown by
            // its description.
            Log.e(TAG, "parse custom message failed: " + e.getMessage());
        }
    }

    /**
     * 是否订单通知
     */
    public boolean isOrder() {
        // The constant is on the left, so a null type gives false instead of throwing.
        return Constants.ORDER.equals(type);
    }

    @Override
    public String getSummary() {
        if (isOrder()) return ORDER_DESC;
        String desc = ((TIMCustomElem) message.getElement(0)).getDesc();
        return desc == null ? "" : desc;
    }

    @Override
    public SpannableStringBuilder showMessage(Context context) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (isOrder()) {
            // The text depends on the sender: messages the own user sent show the self text,
            // received ones the other text.
            stringBuilder.append(message.isSelf() ? ORDER_SELF_TEXT : ORDER_OTHER_TEXT);
        } else {
            stringBuilder.append(getSummary());
        }
        return stringBuilder;
    }
}
