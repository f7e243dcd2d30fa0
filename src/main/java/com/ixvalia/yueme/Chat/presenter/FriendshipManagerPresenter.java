/*
 * Supplies the friend-request entry of the conversation list. getFriendshipLastMessage fetches
 * page 1 of pending requests over HTTP. It reports the first request together with the pending
 * count, or null and 0 when there is none or the call fails. update repeats this on every
 * FriendRequestEvent, and stop unregisters and drops the view.
 */
package com.ixvalia.yueme.Chat.presenter;

import com.ixvalia.yueme.Chat.event.FriendRequestEvent;
import com.ixvalia.yueme.Chat.view.viewinterface.FriendshipMessageView;
import com.ixvalia.yueme.Global.model.FriendRequestsInfo;
import com.ixvalia.yueme.Global.presenters.HttpAsyncTask;
import com.ixvalia.yueme.Global.utils.HttpConstants;
import com.ixvalia.yueme.Global.utils.JWLog;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * 好友申请会话逻辑：取最新一条好友申请和待处理申请数，收到新的好友申请时刷新
 */
public class FriendshipManagerPresenter implements Observer {

    private static final String TAG = "FriendshipManagerPresenter";
    private FriendshipMessageView view;

    public FriendshipManagerPresenter(FriendshipMessageView view) {
        this.view = view;
        // stop()注销，否则单例一直持有此对象
        FriendRequestEvent.getInstance().addObserver(this);
    }

    /**
     * 获取最后一条好友申请（第一页第一条）和待处理申请总数
     */
    public void getFriendshipLastMessage() {
        JWLog.e(TAG, "getFriendshipLastMessage");
        new HttpAsyncTask() {
            @Override
            public void onSuccess(Object result) {
                if (view == null) {
                    return;
                }
                FriendRequestsInfo info = null;
                // 没有申请时data可能不是对象
                if (result instanceof JSONObject) {
                    // The reply is parsed again with fastjson into FriendRequestsInfo through its
                    // text form.
                    info = com.alibaba.fastjson.JSONObject.parseObject(result.toString(), FriendRequestsInfo.class);
                }
                if (info == null || info.getData() == null || info.getData().isEmpty()) {
                    view.onGetFriendshipLastMessage(null, 0);
                } else {
                    // The count prefers pages.count; without pages it falls back to the rows on
                    // this page, so 3 rows and no pages give 3.
                    view.onGetFriendshipLastMessage(info.getData().get(0),
                            info.getPages() == null ? info.getData().size() : info.getPages().getCount());
                }
            }

            @Override
            public void onFail(String error) {
                JWLog.e(TAG, "get apply friend list error : " + error);
                if (view != null) {
                    // A failure is reported exactly like an empty list, as null and 0.
                    view.onGetFriendshipLastMessage(null, 0);
                }
            }
        }.start(HttpConstants.NORMALGET, HttpConstants.GET_APPLYFRIENDLIST + "&page=" + 1, null);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof FriendRequestEvent) {
            getFriendshipLastMessage();
        }
    }

    public void stop() {
        FriendRequestEvent.getInstance().deleteObserver(this);
        view = null;
    }
}
