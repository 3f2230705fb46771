/*
 * Dagger factory for FullScanPresenter2: each get call takes an AntivirusApi from its provider,
 * constructs a new presenter with it and then applies the members injector. create is the static
 * entry point that wires both dependencies.
 */
package app.antivirus;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FullScanPresenterFactory2 implements Factory<FullScanPresenter2> {
    private final MembersInjector<FullScanPresenter2> membersInjector;
    private final Provider<AntivirusApi> apiServiceProvider;

    public FullScanPresenterFactory2(MembersInjector<FullScanPresenter2> membersInjector, Provider<AntivirusApi> apiServiceProvider) {
        this.membersInjector = membersInjector;

        this.apiServiceProvider = apiServiceProvider;
    }

    @Override public FullScanPresenter2 get() {
        // The provider is asked on every get, so whether presenters share one api instance depends
        // on the provider's scope.
        return MembersInjectors.injectMembers(membersInjector, new FullScanPresenter2(apiServiceProvider.get()));
    }

    public static Factory<FullScanPresenter2> create(MembersInjector<FullScanPresenter2> membersInjector,Provider<AntivirusApi> provider) {
        return new FullScanPresenterFactory2(membersInjector,provider);
    }
}
