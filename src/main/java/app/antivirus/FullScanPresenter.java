/*
 * Runs a full storage scan: a recursive walk of external storage emits files ending in .apk, .zip,
 * .txt or .com, each is hashed with MD5 on an io thread, and its verdict comes from the database
 * cache, then the local lookup service, then the cloud, or else a clean verdict. Results reach the
 * view on the main thread, where mPos counts them against totalFileCount (set by countFiles) or,
 * once the walk ends, against the size of scannedFiles. scannedItems holds the hashed items so
 * that later cloud answers, uploads and re-queries handled by scanResultObserver can find their
 * item by MD5. infectedResults is the caller's list and collects items with positives above zero;
 * saveResults later deletes or uninstalls each of them.
 */
package app.antivirus;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bs.antivirus.model.bean.antivirus.LocalHostResponse;
import com.bs.antivirus.model.bean.antivirus.MD5Entity;
import com.bs.antivirus.model.bean.antivirus.PostFileResponse;
import com.bs.antivirus.model.bean.antivirus.ScanState;
import com.bs.antivirus.model.bean.antivirus.VirusResponse;
import com.bs.common.ads.AdCustomControl;
import com.bs.common.app.MyApplication;
import com.bs.fullscan.activity.FullScanActivity;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import org.reactivestreams.Publisher;

import io.reactivex.BackpressureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class FullScanPresenter extends BasePresenter<FullScanContract.View> implements FullScanContract.FullScanPresenterView
{

	String TAG = getClass().getSimpleName();
	/**
	 * Counts results delivered to the scan subscriber on the main thread; the scan ends when it
	 * reaches scannedFiles.size().
	 */
	int mPos = 0;
	/**
	 * Total from countFiles; it stays 0 until that count arrives, and it is only the progress
	 * denominator while the walk is still running.
	 */
	int totalFileCount;
	/**
	 * Files emitted by the walk, appended on the walk's thread before each emit, so an item is
	 * already counted here when its result reaches the main thread.
	 */
	volatile ArrayList<FullScanActivity.ScanItem> scannedFiles;
	/**
	 * Set to true once scanDirectory returns; it switches the progress denominator from
	 * totalFileCount to scannedFiles.size().
	 */
	private boolean scanComplete;
	/**
	 * The list passed to startFullScan, not a copy; items with positives above zero are appended
	 * to it, and saveResults removes the file of each entry.
	 */
	private List<FullScanActivity.ScanItem> infectedResults;
	private AntivirusApi antivirusApi;

	/**
	 * Items kept by computeMd5; cloud answers and upload responses carry only an MD5, and the
	 * linear searches over this list map them back to their item.
	 */
	private ArrayList<FullScanActivity.ScanItem> scannedItems = new ArrayList<>();
	/**
	 * Handles cloud verdicts outside the scan pipeline: after an upload, after a delayed re-query,
	 * or when forwarded by queryVirusCloud. Only the first response is read; it is matched by MD5,
	 * or by its resource field when the MD5 is null, and codes 1 and 3 are stored on the matched
	 * item before the switch acts on the code.
	 */
	Consumer<List<VirusResponse>> scanResultObserver = new Consumer<List<VirusResponse>>()
	{
		@Override
		public void accept(List<VirusResponse> virusResponses) throws Exception
		{
			// A null or empty list carries no verdict, so nothing changes.
			if (virusResponses == null || virusResponses.size() <= 0)
			{
				return;
			}

			VirusResponse virusResponse = virusResponses.get(0);
			String md5 = virusResponse.getMd5();
			if (md5 == null)
			{
				md5 = virusResponse.getResource();
			}
			FullScanActivity.ScanItem currentItem = null;
			for (int i = 0; i < scannedItems.size(); i++)
			{
				FullScanActivity.ScanItem item = scannedItems.get(i);
				if (item.md5.equals(md5))
				{
					currentItem = item;
					break;
				}
			}

			if (currentItem != null)
			{
				if (virusResponse.getResponse_code() == 1 || virusResponse.getResponse_code() == 3)
				{
					currentItem.virusResponse = virusResponse;
				}
			}

			// Codes other than 0, 1 and 3 are ignored.
			switch (virusResponse.getResponse_code())
			{
				// Code 0: the file is uploaded only if the MD5 matched an item, and the view is
				// told about the MD5 either way; the upload's answer returns to this observer
				// through uploadFile.
				case 0: {
					File file = null;
					for (int i = 0; i < scannedItems.size(); i++)
					{
						FullScanActivity.ScanItem item = scannedItems.get(i);
						if (item.md5.equals(md5))
						{
							file = item.file;
							break;
						}
					}
					if (currentItem != null)
					{
						uploadFile(file);
					}
					mView.onUnknownFile(md5);
				}
				break;
				// Code 1: a positive count above zero adds the item once; each new threat sends
				// the whole updated list to the view and reports the scan as finished.
				case 1: {
					if (virusResponse != null)
					{
						if (virusResponse.getPositives() > 0)
						{
							if (!infectedResults.contains(currentItem))
							{
								infectedResults.add(currentItem);
								mView.showThreats(infectedResults);
								mView.onScanFinished();
							}

						}
					}
				}
				break;
				// Code 3: the same MD5 is queried again after 5 seconds with this observer as the
				// subscriber, so the query repeats every 5 seconds until another code arrives; an
				// error ends the loop silently.
				case 3: {
					if (currentItem != null && currentItem.md5 != null)
					{
						addDisposable(antivirusApi.antiApk("YOUR_THREATBOOK_API_KEY", currentItem.md5).delay(5, TimeUnit.SECONDS).compose(RxUtil.<List<VirusResponse>>ioToMain()).subscribe(this, new Consumer<Throwable>()
						{
							@Override
							public void accept(Throwable throwable) throws Exception
							{
							}
						}));
					}
				}
			}
		}
	};

	/**
	 * Ends the scan when a message with what 1 arrives; a Handler built without a Looper binds to
	 * the looper of the thread that constructs the presenter.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			if (message.what == 1)
			{
				Log.e(TAG, "================= scan end ============================");
				mView.onScanFinished();
			}
		}
	};

	@Inject
	public FullScanPresenter(AntivirusApi antivirusApi)
	{
		this.antivirusApi = antivirusApi;
	}

	/**
	 * Builds the scan pipeline and returns at once. If countFiles has not delivered yet, progress
	 * is reported against 0 until the walk finishes.
	 */
	public void startFullScan(List<FullScanActivity.ScanItem> scanItems)
	{
		this.infectedResults = scanItems;
		scanComplete = false;

		scannedFiles = new ArrayList<>();

		try
		{
			// The source walks external storage and emits each matching file. Because
			// subscribeOn(Schedulers.io()) comes later in the chain, the walk runs on an io
			// thread, and BUFFER holds items until the slower hashing and lookups take them.
			addDisposable(Flowable.create(new FlowableOnSubscribe<FullScanActivity.ScanItem>()
			{
				@Override
				public void subscribe(FlowableEmitter<FullScanActivity.ScanItem> e) throws Exception
				{
					File fdir = Environment.getExternalStorageDirectory();
					try
					{
						Log.e(TAG, "subscribe: threatNow  " + Thread.currentThread().getName());
						scanDirectory(fdir, 0, scannedFiles, e);
						// Reached only when the walk returns normally; an exception leaves this
						// false but still completes the stream.
						scanComplete = true;
						Log.e(TAG, "subscribe: 全盘扫描的文件个数 " + scannedFiles.size());
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					// Completes in every case; the subscriber has no completion handler, so the
					// end of the scan is still judged by mPos.
					e.onComplete();
				}
			}, BackpressureStrategy.BUFFER).onBackpressureBuffer().observeOn(Schedulers.io()).doOnError(new Consumer<Throwable>()
			{
				@Override
				public void accept(Throwable throwable) throws Exception
				{
					Log.e(TAG, "accept: doOnError");
				}
			}).observeOn(Schedulers.io()).map(new Function<FullScanActivity.ScanItem, FullScanActivity.ScanItem>()
			{
				@Override
				public FullScanActivity.ScanItem apply(FullScanActivity.ScanItem item) throws Exception
				{
					Log.e(TAG, "apply:  get md5");
					// Fills md5, icon, name and applicationInfo on the item in place; the returned
					// string is not used, and an item whose apk could not be read continues with
					// the fields it already had.
					computeMd5(item);
					return item;
				}
			}).observeOn(Schedulers.io()).flatMap(new Function<FullScanActivity.ScanItem, Publisher<List<FullScanActivity.ScanItem>>>()
			{
				@Override
				public Publisher<List<FullScanActivity.ScanItem>> apply(FullScanActivity.ScanItem item) throws Exception
				{

					// flatMap subscribes to each lookup as it arrives, so results can reach the
					// subscriber in a different order from the walk.
					Log.e(TAG, "apply:  flatmap scan thread" + Thread.currentThread().getName());

					// The database is checked first, so files answered in an earlier scan need no
					// network; a miss goes to the local service and may go on to the cloud.
					VirusDbHelper dao = VirusDbHelper.getInstance(MyApplication.getInstance());
					VirusResponse cachedResponse = dao.getVirusDao().queryByMd5(item.getMd5());//查看本地数据库是否保存改行信息
					if (cachedResponse == null)
					{
						return queryLocalHost(item);
					}
					else
					{
						return loadCachedResponse(cachedResponse, item);
					}
				}
			}).onBackpressureBuffer().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FullScanActivity.ScanItem>>()
			{
				@Override
				public void accept(List<FullScanActivity.ScanItem> list) throws Exception
				{
					// Incremented before the list is checked, so an empty list still advances the
					// count.
					mPos++;
					Log.e(TAG, "accept:   getresult--- " + mPos + "   listsize:" + scannedFiles.size());
					if (list != null && list.size() > 0)
					{
						// Items with no response or zero positives are reported as scanned but not
						// added to infectedResults.
						if (list.get(0).getResponse() != null)
						{
							if (list.get(0).getResponse().getPositives() > 0)
							{
								infectedResults.add(list.get(0));
							}

						}

						// While the walk runs, the final count is unknown, so the countFiles total
						// is used; after it, the exact number of emitted files is used.
						if (!scanComplete)
						{
							mView.onItemScanned(list.get(0), mPos, totalFileCount);
						}
						else
						{
							mView.onItemScanned(list.get(0), mPos, scannedFiles.size());
						}

						// mPos can reach scannedFiles.size() while the walk is still adding files,
						// so finishing waits for the timer below and checks the count again.
						if (mPos >= scannedFiles.size())
						{
							Log.e(TAG, "aaaaaaaaaaaaaaaa");
							// intervalRange(0, 3, 0, 1, SECONDS) emits 0 at once, 1 after one
							// second and 2 after two, then completes, so the completion check runs
							// about two seconds later. Example: with mPos 10 and 10 files, the
							// scan finishes only if no 11th file was emitted in those two seconds.
							Flowable.intervalRange(0L, 3, 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Long>()
							{
								@Override
								public void accept(Long aLong) throws Exception
								{
									Log.e(TAG, "accept:  onnext");
								}
							}).doOnComplete(new Action()
							{
								@Override
								public void run() throws Exception
								{
									Log.e(TAG, "3333333pos" + mPos + "size" + scannedFiles.size());
									if (mPos >= scannedFiles.size())
									{
										Log.e(TAG, "accept:  resule game over");
										mView.onScanFinished();
										mView.showThreats(infectedResults);
									}
								}
							}).subscribe();

						}
					}


				}
			}, new Consumer<Throwable>()
			{
				@Override
				public void accept(Throwable throwable) throws Exception
				{
					// A failure anywhere in the chain ends the whole scan: the view gets an error
					// and is then told the scan finished.
					throwable.printStackTrace();
					Log.e(TAG, "accept:  resule throwable");
					mView.onScanError();
					mView.onScanFinished();
				}
			}));
		}
		catch (Exception ex)
		{
			// Only exceptions thrown while building or subscribing the chain land here; errors
			// during the scan go to the error consumer above.
			Analytics.getInstance(MyApplication.getInstance()).logEvent("fullScanPresenterErro", ex.getMessage());
		}

	}

	/**
	 * Recursive depth-first walk in which depth counts the directories above rootDire and starts
	 * at 0 for the storage root. With the limit of 50, the root and directories up to 49 levels
	 * below it are listed. Non-directories and directories whose listFiles returns null produce
	 * nothing.
	 */
	private void scanDirectory(File rootDire, int depth, ArrayList<FullScanActivity.ScanItem> results, FlowableEmitter<FullScanActivity.ScanItem> e) throws InterruptedException
	{
		if (!rootDire.isDirectory())
		{
			return;
		}
		int currentDepth = depth + 1;
		if (currentDepth > 50)
		{
			return;
		}

		File[] files = rootDire.listFiles();
		if (files == null)
		{
			return;
		}

		for (File file : files)
		{
			if (file.isDirectory())
			{
				scanDirectory(file, currentDepth, results, e);
			}
			else
			{
				FullScanActivity.ScanItem item = new FullScanActivity.ScanItem();
				item.setFile(file);
				String absolutePath = file.getAbsolutePath();
				// The match is case-sensitive, so only lowercase endings are emitted; other files
				// are passed over.
				if (absolutePath.endsWith(".apk") || absolutePath.endsWith(".zip") || absolutePath.endsWith(".txt") || absolutePath.endsWith(".com"))
				{
					// Added before onNext so that scannedFiles.size() already includes the item
					// when its result reaches the main thread.
					results.add(item);
					e.onNext(item);
					Log.e(TAG, "scan onnext:  " + results.size());
					continue;
				}

			}

		}

	}

	/**
	 * Sends the file as a multipart part named image. The response's MD5 is matched against
	 * scannedItems, and that MD5 is queried again with the answer going to scanResultObserver;
	 * errors from the upload and from the query are dropped.
	 */
	public void uploadFile(File file)
	{
		RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
		MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
		addDisposable(antivirusApi.antiFile("YOUR_THREATBOOK_API_KEY", body).compose(RxUtil.<PostFileResponse>ioToMain()).subscribe(new Consumer<PostFileResponse>()
		{
			@Override
			public void accept(PostFileResponse response) throws Exception
			{
				if (response == null)
				{
					return;
				}
				FullScanActivity.ScanItem item = null;
				for (int i = 0; i < scannedItems.size(); i++)
				{
					FullScanActivity.ScanItem scannedItem = scannedItems.get(i);
					if (scannedItem.md5.equals(response.getMd5()))
					{
						item = scannedItem;
						break;
					}
				}
				if (item != null)
				{
					addDisposable(antivirusApi.antiApk("YOUR_THREATBOOK_API_KEY", item.md5)
							.compose(RxUtil.<List<VirusResponse>>ioToMain()).subscribe(scanResultObserver, new Consumer<Throwable>()
							{
								@Override
								public void accept(Throwable throwable) throws Exception
								{
								}
							}));
				}

			}
		}, new Consumer<Throwable>()
		{
			@Override
			public void accept(Throwable throwable) throws Exception
			{
			}
		}));
	}

	/**
	 * deleteApk runs for each infected item on an io thread, and the Flowable never emits or
	 * completes. onThreatsRemoved is called as soon as the deletions are scheduled, not after they
	 * finish.
	 */
	public void saveResults()
	{
		for (int i = 0; i < infectedResults.size(); i++)
		{
			final FullScanActivity.ScanItem item = infectedResults.get(i);

			final MD5Entity entity = new MD5Entity();
			entity.setScanState(ScanState.SCAN_SUCCESS);
			entity.setMD5(item.md5);
			entity.setResponse(item.virusResponse);
			entity.setApkFile(item.file.getAbsolutePath());
			entity.setApplicationInfo(item.applicationInfo);
			addDisposable(Flowable.create(new FlowableOnSubscribe<Boolean>()
			{
				@Override
				public void subscribe(FlowableEmitter<Boolean> e) throws Exception
				{
					deleteApk(entity);
				}
			}, BackpressureStrategy.BUFFER).compose(RxUtil.<Boolean>ioToMain()).subscribe());
		}
		mView.onThreatsRemoved();
	}


	/**
	 * Counts scannable files with FileScanUtil on an io thread and stores the total on the main
	 * thread, where the scan subscriber reads it.
	 */
	public void countFiles()
	{
		Log.e(TAG, "getFileCount: start " + System.currentTimeMillis());
		addDisposable(Flowable.create(new FlowableOnSubscribe<ArrayList<File>>()
		{
			@Override
			public void subscribe(FlowableEmitter<ArrayList<File>> e) throws Exception
			{
				Log.e(TAG, "subscribe: getfilecount threadNow  " + Thread.currentThread());
				// Emits a single list and never completes; only this one onNext reaches the
				// subscriber.
				e.onNext(FileScanUtil.listScannableFiles());
			}

		}, BackpressureStrategy.BUFFER).compose(RxUtil.<ArrayList<File>>ioToMain()).subscribe(new Consumer<ArrayList<File>>()
		{
			@Override
			public void accept(ArrayList<File> files) throws Exception
			{
				mView.setTotalFileCount(files.size());
				totalFileCount = files.size();
				Log.e(TAG, "accept: file count  " + files.size());
				Log.e(TAG, "getFileCount: end " + System.currentTimeMillis());
			}
		}, new Consumer<Throwable>()
		{
			@Override
			public void accept(Throwable throwable) throws Exception
			{
				Log.e(TAG, "accept: getfilecount erro  " + throwable.getMessage());
			}
		}));
	}

	/**
	 * A non-empty path names a file on storage, which is deleted directly, and the result of
	 * delete is ignored. Otherwise the entity is handled as an installed app, which requires
	 * getApplicationInfo() to be non-null.
	 */
	private void deleteApk(MD5Entity entity)
	{
		String apkFile = entity.getApkFile();//如果是手机安装的APK应用则 属性为空
		if (!TextUtils.isEmpty(apkFile))
		{
			//在skd sd 卡下创建的apk 删除直接删除该文件
			File file = new File(apkFile);
			file.delete();
			return;
		}

		//手机安装的安装应用请调用系统删除卸载的方法
		Intent intent = new Intent();
		// ACTION_DELETE with a package: URI opens the system uninstall screen, where the user
		// confirms.
		Uri packageURI = Uri.parse("package:" + entity.getApplicationInfo().packageName);
		intent.setAction(Intent.ACTION_DELETE);
		intent.setData(packageURI);
		mView.getContext().startActivity(intent);

	}

	/**
	 * Sets the item's MD5, icon and display name by file type, with the name being the lowercase
	 * absolute path, and keeps the item in scannedItems. Returns the MD5, or an empty string for a
	 * null file, another ending, an excluded package or an apk that fails to load.
	 */
	private String computeMd5(FullScanActivity.ScanItem item)
	{
		File file = item.file;
		if (file == null)
		{
			return "";
		}
		if (file.getAbsolutePath().toLowerCase().endsWith(".apk"))
		{
			try
			{
				// getPackageArchiveInfo returns null for an archive it cannot parse; the exception
				// on info.applicationInfo is then caught below, and the item keeps its md5 but
				// stays out of scannedItems.
				PackageInfo info = mView.getContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
				String md5Str = Md5Util.getFileMd5(file);
				item.file = file;
				item.md5 = md5Str;
				item.applicationInfo = info.applicationInfo;
				item.icon = ContextCompat.getDrawable(mView.getContext(), com.bs.antivirus.R.mipmap.apk);
				item.name = file.getAbsolutePath().toLowerCase();
				// An item whose package name contains any of these substrings keeps its fields but
				// is not added to scannedItems, so later answers cannot be matched to it; it still
				// continues down the scan pipeline.
				if (item.applicationInfo.packageName.contains("elf")
						|| item.applicationInfo.packageName.contains("com.tools.dbattery")
						|| item.applicationInfo.packageName.contains("com.tools.dsuperclean")
						|| item.applicationInfo.packageName.contains("com.antivirus.battery.saver")
						|| item.applicationInfo.packageName.contains("com.antivirus.boost.clean")
						|| item.applicationInfo.packageName.contains("com.tools.dclean")
						|| item.applicationInfo.packageName.contains("com.tools.wifi.analyse")
						|| item.applicationInfo.packageName.contains("com.tools.web.browser")
						|| item.applicationInfo.packageName.contains("com.tools.cleansuper"))
				{
					return "";
				}
				scannedItems.add(item);

				return md5Str;
			}
			catch (Exception e)
			{
				Log.e(TAG, "scanFile: erro:::" + e.getMessage());
			}

		}
		else if (file.getAbsolutePath().toLowerCase().endsWith(".com"))
		{
			String md5Str = Md5Util.getFileMd5(file);
			item.file = file;
			item.md5 = md5Str;
			item.applicationInfo = null;
			item.icon = ContextCompat.getDrawable(mView.getContext(), com.bs.antivirus.R.mipmap.icon_file);
			item.name = file.getAbsolutePath().toLowerCase();
			scannedItems.add(item);
			return md5Str;
		}
		else if (file.getAbsolutePath().toLowerCase().endsWith(".txt"))
		{
			// The file is not reassigned here; the item keeps the file it already holds.
			String md5Str = Md5Util.getFileMd5(file);
			item.md5 = md5Str;
			item.applicationInfo = null;
			item.icon = ContextCompat.getDrawable(mView.getContext(), com.bs.antivirus.R.mipmap.icon_txt);
			item.name = file.getAbsolutePath().toLowerCase();
			scannedItems.add(item);
			return md5Str;
		}
		else if (file.getAbsolutePath().toLowerCase().endsWith(".zip"))
		{
			String md5Str = Md5Util.getFileMd5(file);
			item.file = file;
			item.md5 = md5Str;
			item.applicationInfo = null;
			item.icon = ContextCompat.getDrawable(mView.getContext(), com.bs.antivirus.R.mipmap.icon_zip);
			item.name = file.getAbsolutePath().toLowerCase();
			scannedItems.add(item);
			return md5Str;
		}

		// Reached for other endings and after a caught apk failure.
		return "";
	}

	/**
	 * Wraps the cached verdict in a one-item list without any network call; the error and next
	 * hooks only log or do nothing.
	 */
	private Flowable<List<FullScanActivity.ScanItem>> loadCachedResponse(final VirusResponse cachedResponse, final FullScanActivity.ScanItem item)
	{
		return Flowable.create(new FlowableOnSubscribe<List<FullScanActivity.ScanItem>>()
		{
			@Override
			public void subscribe(FlowableEmitter<List<FullScanActivity.ScanItem>> resource) throws Exception
			{
				List<FullScanActivity.ScanItem> list = new ArrayList<>(1);
				item.setResponse(cachedResponse);
				list.add(item);
				resource.onNext(list);
				resource.onComplete();
			}
		}, BackpressureStrategy.BUFFER).doOnError(new Consumer<Throwable>()
		{
			@Override
			public void accept(Throwable throwable) throws Exception
			{
				Log.e(TAG, "accept: getVirusResponseFromDB erro  : " + throwable.getMessage());
			}
		}).doOnNext(new Consumer<List<FullScanActivity.ScanItem>>()
		{
			@Override
			public void accept(List<FullScanActivity.ScanItem> list) throws Exception
			{

			}
		});

	}

	/**
	 * Queries the local lookup service. Any request error becomes a response with code 0, so a
	 * failing service falls through to the cloud rather than failing the scan.
	 */
	private Publisher<List<FullScanActivity.ScanItem>> queryLocalHost(final FullScanActivity.ScanItem item)
	{
		return antivirusApi.antiApkFormLocal("YOUR_LOCAL_API_KEY", item.getMd5())
				.onErrorReturn(new Function<Throwable, LocalHostResponse>()
				{
					@Override
					public LocalHostResponse apply(Throwable throwable) throws Exception
					{
						Log.e(TAG, "accept: getVirusResponseFromLocalHost " + throwable.getMessage());
						LocalHostResponse empty = new LocalHostResponse();
						empty.setCode(0);
						return empty;
					}
				}).flatMap(new Function<LocalHostResponse, Flowable<List<FullScanActivity.ScanItem>>>()
				{
					@Override
					public Flowable<List<FullScanActivity.ScanItem>> apply(LocalHostResponse localHostResponse) throws Exception
					{

						VirusResponse virusResponse;
						try
						{
							List<FullScanActivity.ScanItem> list = new ArrayList<>();
							Log.e(TAG, "apply: -------------555>" + localHostResponse);
							// Only a non-null first entry of a non-empty result list is used;
							// every other shape leaves virusResponse null and sends the item to
							// the cloud.
							if (localHostResponse.getResult() == null)
							{
								virusResponse = null;
							}
							else
							{
								virusResponse = null;
								if (localHostResponse.getResult() != null)
								{

									if (localHostResponse.getResult().size() > 0)
									{
										if (localHostResponse != null)
										{
											if (localHostResponse.getResult() != null)
											{
												if (localHostResponse.getResult().get(0) != null)
												{
													Log.e(TAG, "apply: -------------666>");
													String localData = localHostResponse.getResult().get(0).getResult();
													// The parsed value is set on the item even if it is
													// null, and a null parse also falls through to the
													// cloud.
													VirusResponse parsedResult = VirusJsonParser.parse(localData);

													item.setResponse(parsedResult);
													list.add(item);
													virusResponse = parsedResult;
												}
												else
												{
													virusResponse = null;
												}
											}
											else
											{
												virusResponse = null;
											}
										}
										else
										{
											virusResponse = null;
										}
									}
									else
									{
										virusResponse = null;
									}
								}
							}
							if (virusResponse != null)
							{
								// Saving under the MD5 lets the next scan answer this file from
								// the database through loadCachedResponse.
								VirusDbHelper.getInstance(MyApplication.getInstance()).getVirusDao().saveResponse(item.getMd5(), GsonManager.getInstance().getGson().toJson(virusResponse));
								// the explicit type argument emits the whole list as one item
								return Flowable.<List<FullScanActivity.ScanItem>>just(list);
							}
							else
							{
								return queryVirusCloud(item);
							}
						}
						catch (Exception e)
						{
						}

						// An exception while reading or saving the local answer also falls back to
						// the cloud.
						return queryVirusCloud(item);
					}
				});
	}

	/**
	 * The cloud is used only when the remote switch is true and a network is available; otherwise
	 * the item is emitted as clean. A network error becomes an empty list. The first non-null
	 * response is stored in the database and posted to the local service, but it is not set on the
	 * item: once the item has been emitted, the answer goes to scanResultObserver.
	 */
	private Flowable<List<FullScanActivity.ScanItem>> queryVirusCloud(final FullScanActivity.ScanItem item)
	{

		// The switch value is cast and unboxed, so it has to be a non-null Boolean.
		Boolean severVirusScan = (Boolean) AdCustomControl.AntivirusSwitch.parseValue();
		if (severVirusScan && NetworkUtil.isNetworkAvailable(mView.getContext()))
		{
			return antivirusApi.antiApk("YOUR_THREATBOOK_API_KEY", item.getMd5())
					.onErrorReturn(new Function<Throwable, List<VirusResponse>>()
					{
						@Override
						public List<VirusResponse> apply(Throwable throwable) throws Exception
						{
							ArrayList<VirusResponse> empty = new ArrayList<VirusResponse>();
							Log.e(TAG, "accept: getVirusResponseFromNet 3333" + throwable.getMessage());
							return empty;
						}
					}).doOnNext(new Consumer<List<VirusResponse>>()
					{
						@Override
						public void accept(List<VirusResponse> list) throws Exception
						{
							try
							{
								if (list == null || list.size() <= 0)
								{
									return;
								}

								VirusResponse responseFromNet = list.get(0);
								if (responseFromNet != null)
								{

									// The local upload runs on its own; its result is ignored
									// apart from error logging.
									VirusDbHelper.getInstance(MyApplication.getInstance()).getVirusDao().saveResponse(item.getMd5(), GsonManager.getInstance().getGson().toJson(responseFromNet));
									antivirusApi.uploadLocal("YOUR_LOCAL_API_KEY", item.getMd5(), "threatbook", GsonManager.getInstance().getGson().toJson(responseFromNet)).compose(RxUtil.<ResponseBody>ioToMain()).subscribe(new Consumer<ResponseBody>()
									{
										@Override
										public void accept(ResponseBody responseBody) throws Exception
										{
										}
									}, new Consumer<Throwable>()
									{
										@Override
										public void accept(Throwable throwable) throws Exception
										{
											throwable.printStackTrace();
											Log.e(TAG, "accept: getVirusResponseFromNet " + throwable.getMessage());
										}
									});
								}
							}
							catch (Exception e)
							{
								Log.e(TAG, "accept: getVirusResponseFromNet 2222 " + e.getMessage());
							}

						}
					}).flatMap(new Function<List<VirusResponse>, Flowable<List<FullScanActivity.ScanItem>>>()
					{
						@Override
						public Flowable<List<FullScanActivity.ScanItem>> apply(List<VirusResponse> list) throws Exception
						{
							// The item carries no response from this query, so the scan subscriber
							// does not add it to infectedResults; only scanResultObserver can list
							// it as a threat.
							List<FullScanActivity.ScanItem> list2 = new ArrayList<>();
							list2.add(item);
							return Flowable.<List<FullScanActivity.ScanItem>>just(list2).doOnComplete(new Action()
							{
								@Override
								public void run() throws Exception
								{
									// The answer follows the item to the main thread, so
									// scanResultObserver finds it already counted by the scan's
									// subscriber and lists a threat once.
									addDisposable(Flowable.just(list).observeOn(AndroidSchedulers.mainThread()).subscribe(scanResultObserver));
								}
							});
						}
					});
		}
		else
		{
			// Without the switch or a network, the item is reported clean at once instead of
			// waiting on a request.
			return emptyResponseFor(item);
		}
	}

	/**
	 * Marks the item clean with positives 0 so it still counts as scanned. It emits one list and
	 * completes.
	 */
	private Flowable<List<FullScanActivity.ScanItem>> emptyResponseFor(final FullScanActivity.ScanItem item)
	{
		return Flowable.create(new FlowableOnSubscribe<List<FullScanActivity.ScanItem>>()
		{
			@Override
			public void subscribe(FlowableEmitter<List<FullScanActivity.ScanItem>> resource) throws Exception
			{
				List<FullScanActivity.ScanItem> list = new ArrayList<>();
				VirusResponse response = new VirusResponse();
				response.setMd5(item.getMd5());
				response.setPositives(0);
				item.setResponse(response);
				list.add(item);
				resource.onNext(list);
				resource.onComplete();
			}
		}, BackpressureStrategy.BUFFER);
	}
}
