package app.antivirus;

import com.bs.fullscan.activity.FullScanActivity;

public interface FullScanContract {

    interface FullScanPresenterView extends BasePresenterView {

    }

    /**
     * showProgress receives a percentage from 0 to 100, computed by the countdown in
     * FullScanPresenter2.
     */
    interface FullScanView extends BaseView {

        void showProgress(long progress);

        void showResult(FullScanActivity.ScanItem result);

        void showError();
    }
}
