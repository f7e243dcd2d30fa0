/*
 * Callbacks that deliver one Tencent IM user profile, or a result code together with a list of
 * profiles.
 */
package com.ixvalia.yueme.Global.presenters.interfaceview;

import com.tencent.TIMUserProfile;

import java.util.List;

public interface ProfileView {
    void updateProfileInfo(TIMUserProfile profie);
    void updateUserInfo(int code, List<TIMUserProfile> list);

}
