/*
 * Checks one file against known threats and shows the verdict after a short animated delay.
 * scanFile builds a Flowable chain. FileScanSource emits a ScanItem made by buildScanResult, and
 * VirusQueryMapper passes it to queryVirusResponse. That lookup tries the local database by MD5,
 * then a local lookup service, then a cloud lookup when it is enabled and a network is available;
 * otherwise it attaches a response with zero positives. ScanResultConsumer2 then starts a
 * countdown that reports progress before showResult, and cloud verdicts are cached and uploaded so
 * later scans stop at an earlier step.
 */
package app.antivirus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.bs.antivirus.model.bean.antivirus.LocalHostResponse;
import com.bs.antivirus.model.bean.antivirus.VirusResponse;
import com.bs.common.ads.AdCustomControl;
import com.bs.common.app.MyApplication;
import com.bs.fullscan.activity.FullScanActivity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class FullScanPresenter2 extends BasePresenter<FullScanContract.FullScanView> implements FullScanContract.FullScanPresenterView {

    String TAG=getClass().getSimpleName();
    /**
     * Countdown length and tick spacing for startCountdown: 3000 ms in 10 ms steps gives up to
     * about 300 progress updates.
     */
    private long countdownMillis=3000;
    private long tickIntervalMillis=10;
    /**
     * Single client used for the local-service lookup, the cloud lookup and the upload of cloud
     * verdicts.
     */
    private AntivirusApi apiService;

    @Inject
    public FullScanPresenter2(AntivirusApi apiService) {
        this.apiService=apiService;
    }

    public void scanFile(File file) {

        try{
            // The chain uses raw types, so each stage casts its Object argument to the expected
            // type.
            Flowable flowable=Flowable.create(new FileScanSource(this, file), BackpressureStrategy.BUFFER);
            // doOnError only logs through logError; the error still reaches the error consumer
            // below, which calls showError.
            flowable=flowable.doOnError(new ScanErrorHandler(this));
            // flatMap lets the lookup return its own Publisher, which may chain further network
            // calls before emitting the item.
            flowable=flowable.flatMap(new VirusQueryMapper(this));
            // Parsing, hashing and the lookups run on the io thread, off the caller's.
            flowable=flowable.subscribeOn(Schedulers.io());
            // Results and errors arrive on the main thread because startCountdown creates a
            // CountDownTimer and the callbacks update the view.
            flowable=flowable.observeOn(AndroidSchedulers.mainThread());
            addDisposable(flowable.subscribe(new ScanResultConsumer2(this), new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onError((Throwable) o);
                }
                public void onError(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    mView.showError();
                }
            }));

        }catch (Exception e){
            // Only exceptions thrown while assembling or subscribing land here; errors inside the
            // stream go to the error consumer instead.
            Analytics.getInstance(MyApplication.getInstance()).logEvent("fullScanPresenterErro",e.getMessage());
        }
    }

    void scanFileAsync(File file, FlowableEmitter flowableEmitter)throws Exception {
        // Exactly one item is emitted per file, even for a null or non-APK file, which yields a
        // mostly empty ScanItem.
        flowableEmitter.onNext(buildScanResult(file));
        flowableEmitter.onComplete();
    }

    final void logError(Throwable throwable)throws Exception {
       Log.e(TAG, "accept: --------------" + throwable.getMessage());
    }

    final Publisher<FullScanActivity.ScanItem> queryVirusResponse(final FullScanActivity.ScanItem item)throws Exception {
        // A cached VirusResponse stored under this MD5 short-circuits every network lookup.
        VirusResponse response=VirusDbHelper.getInstance(MyApplication.getInstance()).getVirusDao().queryByMd5(item.getMd5());
        if(response==null){
          return  queryLocalHost(item);
        }
        return queryVirusResponseFromDb(response, item);
    }



    final void startCountdown(final FullScanActivity.ScanItem item)throws Exception {

        CountDownTimer countDownTimer=new CountDownTimer(countdownMillis,tickIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Converts elapsed time to a percentage, multiplying before dividing to keep
                // integer precision: with 1500 ms left, (3000 - 1500) * 100 / 3000 = 50, whereas
                // dividing first would give 0.
                long mills=countdownMillis-millisUntilFinished;
                mills*=100;
                mills/=countdownMillis;

                mView.showProgress(mills);
            }

            @Override
            public void onFinish() {
                // onFinish fires once after the full countdown, so the result appears about three
                // seconds after the lookup, however fast the lookup was.
                mView.showResult(item);
            }
        };
        countDownTimer.start();
    }


    private FullScanActivity.ScanItem buildScanResult(File file) {
        FullScanActivity.ScanItem result=new FullScanActivity.ScanItem();
        // A null file gives an empty ScanItem with no md5, which still goes through the lookups.
        if(file==null){
            return result;
        }
        String abslutePath=file.getAbsolutePath();
        // The lowercased copy is used only for the extension test, so ".APK" also matches; the
        // original path is used everywhere else.
        abslutePath=abslutePath.toLowerCase();
        if(abslutePath.endsWith(".apk")){
            try {
                PackageManager packageManager=mView.getContext().getPackageManager();
                // If the archive cannot be parsed, the following lines throw and the catch below
                // returns the result with only file and md5 set.
                PackageInfo packageInfo=packageManager.getPackageArchiveInfo(file.getAbsolutePath(),0);

                    String md5=Md5Util.getFileMd5(file);
                    result.file=file;
                    result.md5=md5;
                result.applicationInfo= packageInfo.applicationInfo;
                // Pointing both source dirs at the archive path lets the PackageManager load the
                // label and icon from a file that is not installed.
                result.applicationInfo.sourceDir=file.getAbsolutePath();
                result.applicationInfo.publicSourceDir=file.getAbsolutePath();
                String name=packageManager.getApplicationLabel(result.applicationInfo).toString();
                result.icon=packageManager.getApplicationIcon(result.applicationInfo);
                    // Falls back to the file name when the label is empty.
                    result.name= TextUtils.isEmpty(name)?file.getName():name;
                   if(!result.applicationInfo.packageName.contains("elf")){
                       return result;
                   }

            } catch (Exception e) {
                Log.e(TAG, "scanFile: erro:::" + e.getMessage());
            }
        }
        return result;
    }


    /**
     * Wraps an already-cached response in a one-item Flowable; no network call is made.
     */
    private Flowable<FullScanActivity.ScanItem> queryVirusResponseFromDb(final VirusResponse response, final FullScanActivity.ScanItem item){
        return Flowable.create(new FlowableOnSubscribe<FullScanActivity.ScanItem>() {
            @Override
            public void subscribe(FlowableEmitter<FullScanActivity.ScanItem> emitter)throws Exception {
                item.setResponse(response);
                emitter.onNext(item);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER).doOnError(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onDbError((Throwable) o);
            }

            public void onDbError(Throwable throwable) throws Exception {
                Log.e( TAG, "accept: getVirusResponseFromDB erro  : "+throwable.getMessage());

            }
        }).doOnNext(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onResult((FullScanActivity.ScanItem) o);
            }

            public void onResult(FullScanActivity.ScanItem result) throws Exception {

            }
        });
    }
    private Publisher<FullScanActivity.ScanItem> queryLocalHost(final FullScanActivity.ScanItem item){
         // Local-service lookup. A failed request becomes an empty LocalHostResponse with code 0
         // instead of an error, so the chain goes on to the fallbacks below.
         return apiService.antiApkFormLocal("YOUR_LOCAL_SERVICE_KEY", item.getMd5()).onErrorReturn(new Function() {
             @Override
             public Object apply(Object o) throws Exception {
                 return recoverLocalError((Throwable) o);
             }

             public LocalHostResponse recoverLocalError(Throwable throwable) throws Exception {
                 Log.e(TAG, "accept: getVirusResponseFromLocalHost " + throwable.getMessage());
                 LocalHostResponse response = new LocalHostResponse();
                 response.setCode(0);
                 return response;
             }
         }).flatMap(new Function() {
             @Override
             public Object apply(Object o) throws Exception {
                 return parseLocalResponse((LocalHostResponse) o);
             }

             public Flowable<FullScanActivity.ScanItem> parseLocalResponse(LocalHostResponse localHostResponse) {
                 VirusResponse response = null;
                 try {
                     Log.e(TAG, "apply: -------------555>" + localHostResponse);
                     // A missing result list, an empty parse or any exception drops through to
                     // queryCloud.
                     if (localHostResponse.getResult() == null) {
                         return queryCloud(item);
                     }

                     if (localHostResponse.getResult() != null && localHostResponse.getResult().size() > 0) {
                         if (localHostResponse.getResult() != null && localHostResponse.getResult().get(0) != null) {
                             Log.e(TAG, "apply: -------------666>");
                             // Only the first result entry is parsed.
                             response = VirusJsonParser.parse(localHostResponse.getResult().get(0).getResult());
                             item.setResponse(response);
                         }
                     }
                     if (response != null) {
                         // A parsed local verdict is cached as JSON under the MD5, so the next
                         // scan of the same file is answered from the database.
                         VirusDbHelper.getInstance(MyApplication.getInstance()).getVirusDao().saveResponse(item.getMd5(), GsonManager.getInstance().getGson().toJson(response));
                         return Flowable.just(item);
                     } else {
                         return queryCloud(item);
                     }
                 } catch (Exception e) {
                     return queryCloud(item);
                 }
             }
         });

     }

    private Flowable<FullScanActivity.ScanItem> queryCloud(final FullScanActivity.ScanItem item) {
        // The cloud lookup runs only when the remote switch is on and a network is available;
        // otherwise the item gets a zero-positive response.
        boolean enable= (boolean) AdCustomControl.AntivirusSwitch.parseValue();
        enable=enable&&NetworkUtil.isNetworkAvailable(mView.getContext());
        if(enable){
         // A failed cloud request becomes an empty list, so nothing is cached and
         // attachCloudResult emits the item without a response.
         return  apiService.antiApk("YOUR_THREATBOOK_API_KEY", item.getMd5()).onErrorReturn(new Function() {
                 @Override
                 public Object apply(Object o) throws Exception {
                     return recoverCloudError((Throwable) o);
                 }

                 public List<VirusResponse> recoverCloudError(Throwable throwable) throws Exception {
                     ArrayList<VirusResponse> array = new ArrayList<VirusResponse>();
                     Log.e(TAG, "accept: getVirusResponseFromNet 3333" + throwable.getMessage());
                     return array;
                 }
             }).doOnNext(new Consumer() {
             public void accept(Object o) throws Exception {
                 saveCloudResult((List<VirusResponse>) o);
             }

             public void saveCloudResult(List<VirusResponse> result) throws Exception {
                 try {
                     // An empty list or a null first entry is neither cached nor uploaded.
                     if (result == null || result.size() <= 0) {
                         return;
                     }
                     VirusResponse response = result.get(0);
                     if (response == null) {
                         return;
                     }
                     VirusDbHelper.getInstance(MyApplication.getInstance()).getVirusDao().saveResponse(item.getMd5(), GsonManager.getInstance().getGson().toJson(response));
                     // Uploads the cloud verdict to the local service under a source label; the
                     // scan chain does not wait for this upload's result.
                     apiService.uploadLocal("YOUR_LOCAL_SERVICE_KEY",
                             item.getMd5(),
                             "threatbook",
                             GsonManager.getInstance().getGson().toJson(response))
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(new Consumer<ResponseBody>() {
                                 public void accept(ResponseBody o) throws Exception {
                                     saveUploadResult(o);
                                 }

                                 public void saveUploadResult(ResponseBody body) throws Exception {

                                 }
                             }, new Consumer() {
                                 @Override
                                 public void accept(Object o) throws Exception {
                                     onUploadError((Throwable) o);
                                 }

                                 public void onUploadError(Throwable throwable) throws Exception {
                                     throwable.printStackTrace();
                                     Log.e(TAG, "accept: getVirusResponseFromNet " + throwable.getMessage());
                                 }
                             });
                 } catch (Exception e) {
                     Log.e(TAG, "accept: getVirusResponseFromNet 2222 " + e.getMessage());
                 }
             }
         }).flatMap(new Function() {
             @Override
             public Object apply(Object o) throws Exception {
                 return attachCloudResult((List<VirusResponse>) o);
             }

             public Flowable<FullScanActivity.ScanItem> attachCloudResult(List<VirusResponse> responses) throws Exception {
                 // Only the first cloud response is attached to the item.
                 if (responses.size() > 0) {
                     item.setResponse(responses.get(0));
                 }
                 return Flowable.just(item);
             }
         });
        }else {
            return buildEmptyResult(item);
        }
    }


    /**
     * Builds a response carrying the item's MD5 and zero positives, so the view receives a verdict
     * even when no lookup ran.
     */
    private Flowable<FullScanActivity.ScanItem> buildEmptyResult(final FullScanActivity.ScanItem item) {
       return Flowable.create(new FlowableOnSubscribe<FullScanActivity.ScanItem>() {
            @Override
            public void subscribe(FlowableEmitter<FullScanActivity.ScanItem> e) throws Exception {
                VirusResponse virusResponse = new VirusResponse();
                virusResponse.setMd5(item.getMd5());
                virusResponse.setPositives(0);
                item.setResponse(virusResponse);
                e.onNext(item);
                e.onComplete();
            }
        },BackpressureStrategy.BUFFER);
    }
}
