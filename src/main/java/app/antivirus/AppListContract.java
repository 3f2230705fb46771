package app.antivirus;

import java.util.List;

/**
 * View receives the app list through setData. Presenter adds nothing beyond IBasePresenter.
 */
public interface AppListContract
{
    interface View extends IBaseView
    {
        void setData(List<AppInfo> appInfoList);
    }

    interface Presenter extends IBasePresenter
    {

    }
}
