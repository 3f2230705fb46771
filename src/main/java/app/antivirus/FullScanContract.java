/*
 * Defines the view interfaces that scanning presenters report to. View covers a full storage scan,
 * with per-file progress, unknown hashes, found threats and the finish, error and removal events.
 * FullScanView is the narrower interface FullScanPresenter2 uses: a percentage, one result and an
 * error signal.
 */
package app.antivirus;

import com.bs.fullscan.activity.FullScanActivity;

import java.util.List;

public interface FullScanContract {

    interface FullScanPresenterView extends BasePresenterView {

    }

    /**
     * What FullScanPresenter reports during the full storage scan.
     */
    interface View extends BaseView {

        void setTotalFileCount(int count);

        void onItemScanned(FullScanActivity.ScanItem item, int position, int total);

        void onUnknownFile(String md5);

        void showThreats(List<FullScanActivity.ScanItem> threats);

        void onScanFinished();

        void onScanError();

        void onThreatsRemoved();
    }

    interface FullScanView extends BaseView {

        /**
         * FullScanPresenter2 passes a percentage from 0 to 100 computed by its countdown, not raw
         * milliseconds.
         */
        void showProgress(long progress);

        void showResult(FullScanActivity.ScanItem result);

        void showError();
    }
}
