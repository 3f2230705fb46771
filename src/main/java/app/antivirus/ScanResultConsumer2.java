/*
 * Success consumer for FullScanPresenter2.scanFile: each finished ScanItem starts the presenter's
 * countdown, which later shows the result on the view.
 */
package app.antivirus;

import com.bs.fullscan.activity.FullScanActivity;

import io.reactivex.functions.Consumer;

class ScanResultConsumer2 implements Consumer {
    private final FullScanPresenter2 presenter;

    public ScanResultConsumer2(FullScanPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Object o) throws Exception {
        presenter.startCountdown((FullScanActivity.ScanItem) o);
    }
}
