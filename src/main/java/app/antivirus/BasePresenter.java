/*
 * Keeps the attached view in mView and collects the presenter's Rx subscriptions in one container,
 * disposing of them together when the view detaches.
 */
package app.antivirus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the attached view and the presenter's subscriptions, which end when the view goes.
 */
public class BasePresenter<V extends BaseView> {

    protected V mView;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        // clear, unlike dispose, leaves the container open, so a later attachView can still add
        // new subscriptions.
        disposables.clear();
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
