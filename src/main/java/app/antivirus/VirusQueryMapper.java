/*
 * flatMap function for FullScanPresenter2.scanFile; it turns a ScanItem into the Publisher
 * returned by queryVirusResponse, which chains the database, local-service and cloud lookups.
 */
package app.antivirus;

import com.bs.fullscan.activity.FullScanActivity;

import io.reactivex.functions.Function;

class VirusQueryMapper implements Function {

   private final FullScanPresenter2 presenter;

   public VirusQueryMapper(FullScanPresenter2 presenter) {
      this.presenter = presenter;
   }

   @Override
   public Object apply(Object o) throws Exception {
      return presenter.queryVirusResponse((FullScanActivity.ScanItem) o);
   }
}
