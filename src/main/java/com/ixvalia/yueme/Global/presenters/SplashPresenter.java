package com.ixvalia.yueme.Global.presenters;

import com.ixvalia.yueme.Global.presenters.interfaceview.SplashView;

/**
 * 启动页逻辑：a logged-in user goes on to the home screen, anyone else to login (or the guide).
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
