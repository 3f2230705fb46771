/*
 * Dagger members injector for PackageVerificationActivity; it fills the activity's presenter from
 * a FullScanPresenter2 provider by delegating to the base activity's injector.
 */
package app.antivirus;

import com.bs.installer.PackageVerificationActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PackageVerificationMembersInjector implements MembersInjector<PackageVerificationActivity> {
    private final Provider<FullScanPresenter2> presenterProvider;

    public PackageVerificationMembersInjector(Provider<FullScanPresenter2> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override public void injectMembers(PackageVerificationActivity instance) {
        // A null instance is rejected with NullPointerException before the provider is used.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Field assignment is delegated to BaseActivityMembersInjector, so it follows the base
        // activity's rules.
        BaseActivityMembersInjector.injectPresenter(instance, presenterProvider);
    }

    public static MembersInjector<PackageVerificationActivity> create(
            Provider<FullScanPresenter2> presenterProvider) {
        return new PackageVerificationMembersInjector(presenterProvider);
    }
}
