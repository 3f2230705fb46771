/*
 * Sets a screen's mPresenter from a provider, making one get call per injection. It can write the
 * protected field because it sits in the same package as BaseActivity.
 */
package app.antivirus;

import javax.inject.Provider;

/**
 * The injection that every screen's members injector shares: the presenter from the provider.
 */
public final class BaseActivityMembersInjector {

    public static <P extends BasePresenter> void injectPresenter(BaseActivity<P> instance, Provider<P> presenterProvider) {
        instance.mPresenter = presenterProvider.get();
    }
}
