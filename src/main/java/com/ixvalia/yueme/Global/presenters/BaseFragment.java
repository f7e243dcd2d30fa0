package com.ixvalia.yueme.Global.presenters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments, like BaseActivty for activities: once the view returned by
 * onCreateView exists, initView binds its children and then initData starts the work.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    abstract protected void initView(View view);

    abstract protected void initData();
}
