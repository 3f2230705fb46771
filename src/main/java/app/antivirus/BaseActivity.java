/*
 * Pairs an Activity with its presenter. onCreate runs the subclass's inject, which must set
 * mPresenter, and then attaches this screen to it. onDestroy detaches the presenter before the
 * Activity itself is torn down.
 */
package app.antivirus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * A screen with its presenter: the screen's injector sets mPresenter, which is then attached.
 */
public abstract class BaseActivity<P extends BasePresenter> extends Activity implements BaseView {

    protected P mPresenter;

    /**
     * Runs the screen's members injector.
     */
    protected abstract void inject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // inject must come before attachView, or mPresenter is still null and onCreate throws.
        inject();
        mPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // The Activity serves as its own Context, which presenters reach through getContext.
        return this;
    }
}
