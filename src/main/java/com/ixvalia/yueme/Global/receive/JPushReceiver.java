/*
 * Turns JPush custom messages into app events. The message text goes unchanged to one event
 * singleton, chosen by the type field of the extras JSON; any unrecognised type is treated as a
 * system message.
 */
package com.ixvalia.yueme.Global.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvalia.yueme.Chat.event.FriendAgreeEvent;
import com.ixvalia.yueme.Chat.event.FriendRefuseEvent;
import com.ixvalia.yueme.Chat.event.FriendRequestEvent;
import com.ixvalia.yueme.Chat.event.OrderEvent;
import com.ixvalia.yueme.Chat.event.SystemEvent;
import com.ixvalia.yueme.Global.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送的自定义消息：按附加字段type分发为好友申请、好友同意、好友拒绝、订单和系统消息事件
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String content = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        String type = "";
        try {
            // A missing extra becomes the text "null" through String.valueOf, which fails to
            // parse, so type stays the empty string. optString also gives an empty string for a
            // missing key, so type is never null when the switch runs.
            type = new JSONObject(String.valueOf(intent.getStringExtra(JPushInterface.EXTRA_EXTRA))).optString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (type) {
            case Constants.FRIEND_REQUEST:
                FriendRequestEvent.getInstance().onNewFriendRequest(content);
                break;
            case Constants.FRIEND_AGREE:
                FriendAgreeEvent.getInstance().onNewFriendAgree(content);
                break;
            case Constants.FRIEND_REFUSE:
                FriendRefuseEvent.getInstance().onNewFriendRefuse(content);
                break;
            case Constants.ORDER:
                OrderEvent.getInstance().onNewOrder(content);
                break;
            default:
                SystemEvent.getInstance().onNewSystemMessage(content);
                break;
        }
    }
}
