/*
 * Loads the installed packages that lack the system flag into a list of label and package-name
 * pairs and hands that list to the view. loadInstalledApps builds the list inside a Flowable on
 * the io scheduler and delivers it on the main thread through mView.setData. addDisposable
 * registers the subscription with the base presenter. The view must still be attached when the
 * result arrives, because the success callback reads mView.
 */
package app.antivirus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bs.common.app.MyApplication;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AppListPresenter extends BasePresenter<AppListContract.View> implements AppListContract.Presenter {

    /**
     * Empty constructor marked for injection; AppListPresenterFactory calls it and then applies
     * its members injector.
     */
    @Inject
    public AppListPresenter() {
    }

    public void loadInstalledApps() {
        addDisposable(Flowable.create(new FlowableOnSubscribe<List<AppInfo>>() {
            @Override
            public void subscribe(FlowableEmitter<List<AppInfo>> e) throws Exception {
                PackageManager packageManager = MyApplication.getInstance().getPackageManager();
                // Flag 0 asks for no extra package details; only applicationInfo, the label and
                // the package name are read below.
                List<PackageInfo> availablePackages = packageManager.getInstalledPackages(0);
                List<AppInfo> appInfos = new ArrayList<>();
                for (int i = 0; i < availablePackages.size(); i++) {
                    // Bitwise test: any package whose flags contain FLAG_SYSTEM is skipped, so
                    // preinstalled system apps never reach the list.
                    if ((availablePackages.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        AppInfo appInfo = new AppInfo();
                        // loadLabel goes through the PackageManager, which is one reason this loop
                        // runs in the io-scheduled subscribe and not on the main thread.
                        appInfo.setAppName(availablePackages.get(i).applicationInfo.loadLabel(packageManager).toString());
                        appInfo.setPackageName(availablePackages.get(i).applicationInfo.packageName);
                        appInfos.add(appInfo);
                    }
                }
                // One list is emitted and then completion; an empty list is still emitted when
                // every package is a system one.
                e.onNext(appInfos);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppInfo>>() {
                    @Override
                    public void accept(List<AppInfo> appInfos) throws Exception {
                        mView.setData(appInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }
}
