/*
 * Supplies a transformer that runs a Flowable's subscription on the io scheduler and delivers its
 * emissions on the Android main thread.
 */
package app.antivirus;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.FlowableTransformer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

public final class RxUtil {

    /**
     * Does the work on the io scheduler and delivers on the main thread.
     */
    public static <T> FlowableTransformer<T, T> ioToMain() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn decides where the upstream work starts, and observeOn decides where
                // downstream callbacks run, so onNext handlers may touch views.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
