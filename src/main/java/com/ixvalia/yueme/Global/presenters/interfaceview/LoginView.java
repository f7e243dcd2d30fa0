/*
 * Callbacks that report the outcome of a login attempt, success or failure, to its view.
 */
package com.ixvalia.yueme.Global.presenters.interfaceview;

import com.ixvalia.yueme.Live.presenters.viewinterface.MvpView;

public interface LoginView extends MvpView {

    void loginSucc();

    void loginFail();
}
