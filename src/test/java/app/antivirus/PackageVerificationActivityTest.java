/*
 * Opens PackageVerificationActivity on an ACTION_VIEW intent for a small APK that aapt builds,
 * then reads the text of check_result and check_progress. Depending on the test, the server
 * process from stubs is started with the APK's md5 appended as a bad hash, the io scheduler is
 * held, storage permission is denied, or the network is removed. Each test then loops the main
 * looper until a verdict appears or the time is up.
 */
package app.antivirus;

import static app.antivirus.TestSupport.runUntil;
import static app.antivirus.TestSupport.text;
import static app.antivirus.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;

import com.bs.antivirus.R;
import com.bs.common.app.MyApplication;
import com.bs.installer.PackageVerificationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.List;

/**
 * The check of one APK handed to the app, and the branches of its lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageVerificationActivityTest {

    /**
     * Each test gets a fresh folder for the manifest and the APK.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checkShowsTheVerdictAfterTheProgressThenAnswersFromTheDatabase() throws Exception {
        File apk = buildApk("Racer");
        // The hash must come from the built file itself, so this line makes the server report 7
        // positives for exactly this APK.
        Process stub = TestSupport.startStub("md5 " + Md5Util.getFileMd5(apk) + " 7");
        // In Robolectric, SystemClock follows the main looper's clock, which runUntil moves
        // forward. The 3000 ms check below therefore measures looper time, not real time.
        long start = SystemClock.uptimeMillis();
        PackageVerificationActivity first = check(apk);
        // The server is stopped before the second check, so that check's 7-engine verdict cannot
        // come from the server and must come from what the first check kept.
        TestSupport.stopStub(stub);

        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertEquals("Checking… 100%", text(first, R.id.check_progress));
        assertEquals("Racer", text(first, R.id.check_name));
        assertEquals("Threat: 7 engines flag this app", text(first, R.id.check_result));
        assertEquals("Threat: 7 engines flag this app", text(check(apk), R.id.check_result));
    }

    @Test
    public void theApkIsReadOffTheMainThread() throws Exception {
        File apk = buildApk("Racer");
        String md5 = Md5Util.getFileMd5(apk);
        // A stored answer with 2 positives is saved for this md5 in advance, so the verdict can
        // appear with no server running.
        VirusDbHelper.getInstance(MyApplication.getInstance()).getVirusDao().saveResponse(md5, "{\"md5\":\"" + md5 + "\",\"positives\":2}");
        List<Runnable> io = TestSupport.holdIo();
        try {
            PackageVerificationActivity activity = open(apk);
            // The condition never holds, so this runs the looper for the full second. The empty
            // progress text then shows that the screen is waiting on io work.
            runUntil(() -> false, 1);
            assertEquals("", text(activity, R.id.check_progress));

            // The held io work runs here on the test thread, and only after it does the verdict
            // come in.
            TestSupport.runHeld(io);
            runUntil(() -> !text(activity, R.id.check_result).isEmpty(), 10);
            assertEquals("Threat: 2 engines flag this app", text(activity, R.id.check_result));
        } finally {
            // This restores the real io scheduler even if an assertion fails, so later tests are
            // unaffected.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void deniedPermissionChecksNothing() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(buildApk("Racer")));
        // No permission is granted here, so the screen asks for one during setup, and the request
        // is answered below as denied.
        PackageVerificationActivity activity = Robolectric.buildActivity(PackageVerificationActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Two seconds of looping give any posted work time to run before the test asserts that
        // nothing was checked.
        runUntil(() -> false, 2);

        assertEquals("Storage permission denied: the file was not checked", text(activity, R.id.check_result));
        assertEquals("", text(activity, R.id.check_progress));
    }

    @Test
    public void withoutNetworkTheCloudIsNotAsked() throws Exception {
        File apk = buildApk("Racer");
        Process stub = TestSupport.startStub("md5 " + Md5Util.getFileMd5(apk) + " 7");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app must skip the cloud. The server does know this md5 as
        // bad, so "No threat found" shows it was never asked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            assertEquals("No threat found", text(check(apk), R.id.check_result));
        } finally {
            TestSupport.stopStub(stub);
        }
    }

    @Test
    public void aVerdictOfTheLocalServiceComesBeforeTheCloud() throws Exception {
        File apk = buildApk("Racer");
        String md5 = Md5Util.getFileMd5(apk);
        Process stub = TestSupport.startStub();
        try {
            // This uses the app's own API to store a verdict with 4 positives on the local side.
            // blockingFirst waits until it is stored, before the check starts. The cloud side
            // doesn't know this md5, so 4 can only come from the local service.
            MyApplication.getInstance().getApiProvider().get()
                    .uploadLocal("key", md5, "test", "{\"md5\":\"" + md5 + "\",\"response_code\":1,\"positives\":4}").blockingFirst();
            assertEquals("Threat: 4 engines flag this app", text(check(apk), R.id.check_result));
        } finally {
            TestSupport.stopStub(stub);
        }
    }

    /**
     * Opens the screen on the APK, storage permission granted, until it shows a verdict.
     */
    private PackageVerificationActivity check(File apk) throws Exception {
        PackageVerificationActivity activity = open(apk);
        // The loop gives up after 20 s of real time and returns the activity anyway, so a missing
        // verdict shows up as an assertion mismatch.
        runUntil(() -> !text(activity, R.id.check_result).isEmpty(), 20);
        return activity;
    }

    private PackageVerificationActivity open(File apk) {
        // Granted before setup, unlike in deniedPermissionChecksNothing, so the screen can read
        // the file straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk));
        return Robolectric.buildActivity(PackageVerificationActivity.class, intent).setup().get();
    }

    /**
     * An APK that aapt makes from a manifest alone.
     */
    private File buildApk(String label) throws Exception {
        // The package becomes com.example plus the label in lower case, and the label is what the
        // screen shows as the app name.
        File manifest = write(folder.getRoot(), label + "/AndroidManifest.xml",
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example." + label.toLowerCase()
                        + "\"><application android:label=\"" + label + "\" /></manifest>");
        File apk = new File(folder.getRoot(), label + ".apk");
        // aapt must be on the PATH, and framework-res.apk must exist at this path.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so aapt cannot block on a full pipe. That
        // output then serves as the failure message when the exit code is not 0.
        assertEquals(new String(aapt.getInputStream().readAllBytes()), 0, aapt.waitFor());
        return apk;
    }
}
