/*
 * Declares the callbacks a view receives for room entry and exit results, each with a status code
 * and success flag, and for changes in the member list.
 */
package com.ixvalia.yueme.Live.presenters.viewinterface;

import com.ixvalia.yueme.Live.model.LiveInfo;

public interface EnterQuiteRoomView extends MvpView {
    void enterRoomComplete(int id_status, boolean succ);

    void quiteRoomComplete(int id_status, boolean succ, LiveInfo liveinfo);

    void alreadyInLive(String[] members);

    void memberQuiteLive(String[] members);

    void memberJoinLive(String[] members);
}
