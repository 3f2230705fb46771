/*
 * Consumer for doOnError in FullScanPresenter2.scanFile; it casts the value to Throwable and has
 * the presenter log it, without handling the error.
 */
package app.antivirus;

import io.reactivex.functions.Consumer;

class ScanErrorHandler implements Consumer {
   private final FullScanPresenter2 presenter;

   public ScanErrorHandler(FullScanPresenter2 presenter) {
      this.presenter = presenter;
   }

   @Override
   public void accept(Object o) throws Exception {
      presenter.logError((Throwable) o);
   }
}
