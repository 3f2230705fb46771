/*
 * Dagger factory for FullScanPresenter: provide() builds a new presenter with the AntivirusApi
 * taken from the provider at that moment, then runs the members injector on it before returning
 * it. get() delegates to provide(), so each call yields a fresh presenter, and create() pairs an
 * injector with a provider.
 */
package app.antivirus;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FullScanPresenterFactory implements Factory<FullScanPresenter> {
  private final MembersInjector<FullScanPresenter> membersInjector;

  private final Provider<AntivirusApi> antivirusApiProvider;

  public FullScanPresenterFactory(
      MembersInjector<FullScanPresenter> membersInjector,
      Provider<AntivirusApi> antivirusApiProvider) {
    this.membersInjector = membersInjector;
    this.antivirusApiProvider = antivirusApiProvider;
  }

  @Override
  public FullScanPresenter get() {
    return provide();
  }

  public FullScanPresenter provide() {
    return MembersInjectors.injectMembers(
        membersInjector, 
        new FullScanPresenter(
            antivirusApiProvider.get()));
  }

  public static Factory<FullScanPresenter> create(
      MembersInjector<FullScanPresenter> membersInjector,
      Provider<AntivirusApi> antivirusApiProvider) {
    return new FullScanPresenterFactory(membersInjector, antivirusApiProvider);
  }
}
