/*
 * Declares the callbacks a cleaning screen receives while junk items are grouped, scanned and
 * removed. Through CleanView the presenter pushes grouped item trees, scan path and file-name
 * text, per-type sizes, and the start, progress, finish and cancel states. CleanPresenterView adds
 * nothing to its base interface.
 */
package app.antivirus;

import com.bs.antivirus.model.bean.clean.CleanGroupItem;
import com.bs.antivirus.model.bean.clean.CleanSubItem;
import com.bs.antivirus.model.bean.clean.DataTree;

import java.util.List;

public interface CleanContract {

    interface CleanPresenterView extends BasePresenterView {

    }

    interface CleanView extends BaseView {
        /**
         * By its type parameters, each DataTree pairs a CleanGroupItem with CleanSubItem entries.
         */
        void showGroups(List<DataTree<CleanGroupItem, CleanSubItem>> groups);

        void showSelection(CleanGroupItem groupItem, CleanSubItem subItem);

        void showCurrentItem(String path);

        void showScanPath(String msg);

        void showFileName(String fileName);

        void showItemSize(String type, long totalSize);

        void showCleanStart();

        void showCleanFinish();

        void updateProgress(long progress);

        void showCleanCancel();

        void showDetail(String total, String detail);
    }
}
