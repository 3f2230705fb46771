/*
 * Flowable source for a single file: on subscription it passes the file and the emitter to
 * FullScanPresenter2.scanFileAsync, which emits one scan result and completes.
 */
package app.antivirus;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;

class FileScanSource implements FlowableOnSubscribe {
   private final FullScanPresenter2 presenter;
   private final File file;

   public FileScanSource(FullScanPresenter2 presenter, File file) {
      this.presenter = presenter;
      this.file = file;
   }

   @Override
   public void subscribe(FlowableEmitter flowableEmitter) throws Exception {
      // Runs on the subscribing thread, which scanFile sets to io; an exception thrown here
      // reaches the Flowable as an error.
      this.presenter.scanFileAsync(file, flowableEmitter);
   }
}
