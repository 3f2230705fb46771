/*
 * Dagger factory that builds AppListPresenter with its no-argument constructor and then runs the
 * stored members injector over it, so each get call returns a new presenter.
 */
package app.antivirus;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class AppListPresenterFactory implements Factory<AppListPresenter> {
    private final MembersInjector<AppListPresenter> membersInjector;

    public AppListPresenterFactory(MembersInjector<AppListPresenter> membersInjector) {
        this.membersInjector = membersInjector;
    }

    @Override public AppListPresenter get() {
        // Construction comes first and member injection second, so injected fields are set only
        // after the constructor returns.
        return MembersInjectors.injectMembers(membersInjector, new AppListPresenter());
    }

    public static Factory<AppListPresenter> create(MembersInjector<AppListPresenter> membersInjector) {
        return new AppListPresenterFactory(membersInjector);
    }
}
