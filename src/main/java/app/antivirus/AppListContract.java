package app.antivirus;

import java.util.List;

/**
 * View receives the app list through setData. Presenter adds nothing beyond BasePresenterView.
 */
public interface AppListContract
{
    interface View extends BaseView
    {
        void setData(List<AppInfo> appInfoList);
    }

    interface Presenter extends BasePresenterView
    {

    }
}
