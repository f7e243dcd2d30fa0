/*
 * Splash-screen view that reports whether a user is logged in and can navigate to login or home.
 */
package com.ixvalia.yueme.Global.presenters.interfaceview;

import com.ixvalia.yueme.Live.presenters.viewinterface.MvpView;

/**
 * 启动页的view接口
 *
 */
public interface SplashView extends MvpView{

    boolean isUserLogin();

    void navToLogin();

    void navToHome();

}
