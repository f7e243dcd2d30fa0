/*
 * Chooses the splash screen's next step: home when the view reports a logged-in user, otherwise
 * the login screen.
 */
package com.ixvalia.yueme.Global.presenters;

import com.ixvalia.yueme.Global.presenters.interfaceview.SplashView;

/**
 * 启动页逻辑
 */
public class SplashPresenter {

    private SplashView view;

    public SplashPresenter(SplashView view) {
        this.view = view;
    }

    public void start() {
        if (view.isUserLogin()) {
            view.navToHome();
        } else {
            view.navToLogin();
        }
    }
}
