/*
 * Gives a screen one presenter of type P, made by the subclass, and shows or hides the shared
 * loading dialog for it.
 */
package com.ct.nhld.mvp;

import android.os.Bundle;

import com.ct.nhld.base.BaseActivity;
import com.torrelia.auth.DialogHelper;

/**
 * A screen with a presenter and a loading dialog.
 */
public abstract class MvpBaseActivity<P> extends BaseActivity {
    protected P presenter;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the presenter already exists for anything that runs
        // during that call.
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    public void showLoading(String message) {
        DialogHelper.INSTANCE.showLoading(this, message);
    }

    public void dismissLoading() {
        DialogHelper.INSTANCE.dismissLoading(this);
    }
}
