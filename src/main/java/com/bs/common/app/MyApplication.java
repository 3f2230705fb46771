/*
 * Keeps the running Application in a static field and builds the Retrofit client for AntivirusApi,
 * which screens fetch through getApiProvider when they create their presenters. Both are set in
 * onCreate, so getInstance and getApiProvider are only usable once the application has started.
 */
package com.bs.common.app;

import android.app.Application;

import com.bs.antivirus.R;

import app.antivirus.AntivirusApi;
import app.antivirus.GsonManager;

import dagger.internal.DoubleCheck;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyApplication extends Application {

    private static MyApplication instance;
    private Provider<AntivirusApi> apiProvider;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Retrofit is built once, on first use; its calls run on the io scheduler.
        apiProvider = DoubleCheck.provider(new Provider<AntivirusApi>() {
            @Override
            public AntivirusApi get() {
                return new Retrofit.Builder()
                        .baseUrl(getString(R.string.api_base_url))
                        .addConverterFactory(GsonConverterFactory.create(GsonManager.getInstance().getGson()))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                        .build()
                        .create(AntivirusApi.class);
            }
        });
    }

    /**
     * The lookup API that the screens hand to their presenter factories.
     */
    public Provider<AntivirusApi> getApiProvider() {
        return apiProvider;
    }
}
