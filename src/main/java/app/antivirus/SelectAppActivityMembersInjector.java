/*
 * Dagger members injector for SelectAppActivity: injectMembers and inject both pass the activity
 * and the AppListPresenter provider on to BaseActivityMembersInjector.injectPresenter, which does
 * the work. The provider is stored once at construction and reused on each call.
 */
package app.antivirus;

import com.bs.gameboost.activity.SelectAppActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectAppActivityMembersInjector
    implements MembersInjector<SelectAppActivity> {
  private final Provider<AppListPresenter> presenterProvider;

  public SelectAppActivityMembersInjector(Provider<AppListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(SelectAppActivity instance) {
    inject(instance);
  }

  public static MembersInjector<SelectAppActivity> create(
        Provider<AppListPresenter> presenterProvider) {
    return new SelectAppActivityMembersInjector(presenterProvider);
  }

  public void inject(SelectAppActivity instance) {
    // A null activity fails here with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivityMembersInjector.injectPresenter(instance, presenterProvider);
  }
}
