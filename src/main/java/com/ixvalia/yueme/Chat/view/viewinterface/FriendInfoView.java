/*
 * A single callback through which a friend-info screen receives a list of user profiles.
 */
package com.ixvalia.yueme.Chat.view.viewinterface;

import com.tencent.TIMUserProfile;
import com.ixvalia.yueme.Live.presenters.viewinterface.MvpView;

import java.util.List;

/**
 * 好友信息界面view回调接口
 */

public interface FriendInfoView extends MvpView{

    void getFriends(List<TIMUserProfile> profiles);
}
