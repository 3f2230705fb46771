/*
 * Asks its presenter for the installed apps and shows their labels in a plain list. The presenter
 * answers through setData. The tests show the query waiting on the io thread, so the list has no
 * adapter until that work runs.
 */
package com.bs.gameboost.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bs.antivirus.R;

import app.antivirus.AppInfo;
import app.antivirus.AppListContract;
import app.antivirus.AppListPresenter;
import app.antivirus.AppListPresenterFactory;
import app.antivirus.BaseActivity;
import app.antivirus.SelectAppActivityMembersInjector;

import dagger.internal.MembersInjectors;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user-installed apps, to pick the games to boost.
 */
public class SelectAppActivity extends BaseActivity<AppListPresenter> implements AppListContract.View {

    private ListView appList;

    @Override
    protected void inject() {
        // Unlike FullScanActivity, this screen goes through a per-screen members injector, which
        // receives a presenter factory built without the API provider.
        SelectAppActivityMembersInjector.create(AppListPresenterFactory.create(MembersInjectors.<AppListPresenter>noOp())).injectMembers(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);
        appList = findViewById(R.id.app_list);
        mPresenter.loadInstalledApps();
    }

    @Override
    public void setData(List<AppInfo> appInfoList) {
        // Only the labels are shown, in the order the presenter gives them; package names are
        // dropped here.
        List<String> names = new ArrayList<>();
        for (AppInfo appInfo : appInfoList) {
            names.add(appInfo.getAppName());
        }
        // Each call replaces the adapter, so a second setData shows the new list instead of adding
        // to the old one.
        appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
