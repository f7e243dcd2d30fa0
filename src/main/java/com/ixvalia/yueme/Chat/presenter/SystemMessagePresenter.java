/*
 * Keeps a system-message view up to date with the latest system notice. The constructor registers
 * this presenter with four event singletons. Any notification from one of them makes it request
 * page 1 of the system-info list. The parsed reply is then handed to the view as the first entry
 * plus the total count. stop() must be called when the view goes away: it unregisters from all
 * four events and clears the view, so later HTTP callbacks do nothing.
 */
package com.ixvalia.yueme.Chat.presenter;

import com.alibaba.fastjson.JSONObject;
import com.ixvalia.yueme.Chat.event.FriendAgreeEvent;
import com.ixvalia.yueme.Chat.event.FriendRefuseEvent;
import com.ixvalia.yueme.Chat.event.OrderEvent;
import com.ixvalia.yueme.Chat.event.SystemEvent;
import com.ixvalia.yueme.Chat.model.SystemMessagesInfo;
import com.ixvalia.yueme.Chat.view.viewinterface.SystemMessageView;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;

import java.util.Observable;
import java.util.Observer;

public class SystemMessagePresenter implements Observer {
    private static final String TAG = "SystemMessagePresenter";
    /**
     * Set to null by stop(); both HTTP callbacks check it before calling back, since a reply can
     * arrive after the view is gone.
     */
    private SystemMessageView view;

    public SystemMessagePresenter(SystemMessageView view) {
        this.view = view;
        // From here on the event singletons hold a reference to this presenter until stop()
        // removes it.
        SystemEvent.getInstance().addObserver(this);
        OrderEvent.getInstance().addObserver(this);
        FriendAgreeEvent.getInstance().addObserver(this);
        FriendRefuseEvent.getInstance().addObserver(this);
    }

    /**
     * 获取最后一条消息
     */
    public void getSystemLastMessage() {
        JWLog.e(TAG, "getSystemLastMessage");
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                SystemMessagesInfo systemMessages = JSONObject.parseObject(result.toString(), SystemMessagesInfo.class);
                if (view != null) {
                    // An empty data list is reported the same way as a failure: a null message and
                    // a count of 0.
                    if (systemMessages.getData().isEmpty()){
                        view.onGetSystemLastMessage(null,0);
                    }else {
                        // The count comes back as a string and is parsed to a long, so a
                        // non-numeric value would throw inside onSuccess.
                        view.onGetSystemLastMessage(systemMessages.getData().get(0),
                                Long.parseLong(systemMessages.getPages().getCount()));
                    }
                }
            }

            @Override
            public void onFail(String error) {
                JWLog.e(TAG, "get apply friend list error : " + error);
                if (view != null) {
                    view.onGetSystemLastMessage(null,0);
                }
            }

        }.start(HttpConstants.NORMALGET, HttpConstants.GET_SYSTEMINFO + "&page=" + 1, null);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only these four sources trigger a refresh, and the notification argument is ignored.
        if (o instanceof SystemEvent ||
                o instanceof OrderEvent ||
                o instanceof FriendAgreeEvent ||
                o instanceof FriendRefuseEvent) {
            getSystemLastMessage();
        }
    }

    public void stop() {
        SystemEvent.getInstance().deleteObserver(this);
        OrderEvent.getInstance().deleteObserver(this);
        FriendAgreeEvent.getInstance().deleteObserver(this);
        FriendRefuseEvent.getInstance().deleteObserver(this);
        view = null;
    }

}
