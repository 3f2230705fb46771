/*
 * Robolectric tests that run the full-scan screen against a stub server process, started before
 * each test and stopped after, with external storage pointed at a temporary folder. They check
 * which files count as threats, that the scan still ends with the servers or the network gone, and
 * that Remove deletes only the threats. TestSupport helpers write files, read a view's text and
 * wait for a condition with a limit.
 */
package app.antivirus;

import static app.antivirus.TestSupport.runUntil;
import static app.antivirus.TestSupport.text;
import static app.antivirus.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bs.antivirus.R;
import com.bs.fullscan.activity.FullScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The full scan of external storage, the cloud's answers on unknown files, and the
 * removal of the threats found.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScanActivityTest {

    /** Its md5 is listed bad in stubs/threats.txt. */
    static final String LISTED = "listed sample: a file whose hash the cloud knows\n";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Process stub;

    @Before
    public void startStub() throws Exception {
        // Pointing external storage at the temporary folder means each test's scan sees only the
        // files that test writes.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        stub = TestSupport.startStub();
    }

    @After
    public void stopStub() throws Exception {
        TestSupport.stopStub(stub);
    }

    @Test
    public void scanShowsListedAndAnalysedThreatsThenAnswersFromTheDatabase() throws Exception {
        File root = storage.getRoot();
        // Its content is the LISTED sample, whose md5 the stub lists as bad.
        write(root, "Download/listed.com", LISTED);
        write(root, "notes/clean.txt", "shopping list");
        // The stub does not know this file's hash: the test expects its md5 in the unknown list
        // and its name among the threats.
        File zip = write(root, "Download/unknown.zip", "archive MALWARE-SIGNATURE-SEND-SMS payload");
        // .pdf is outside the scanned extensions, so even listed content here is never checked.
        write(root, "Download/skipped.pdf", LISTED);

        FullScanActivity first = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        // Waits, with a limit of 40, until the unknown zip also reaches the threat list.
        runUntil(() -> text(first, R.id.scan_threats).contains("unknown.zip"), 40);

        String threats = text(first, R.id.scan_threats);
        assertTrue(threats, threats.startsWith("Threats found: 2") && threats.contains("listed.com"));
        assertFalse(threats.contains("clean.txt") || threats.contains("skipped.pdf"));
        assertTrue(text(first, R.id.scan_unknown).contains(Md5Util.getFileMd5(zip)));
        // Three files pass the extension filter (clean.txt, listed.com and unknown.zip), so
        // progress ends at 3 / 3.
        assertEquals("3 / 3", text(first, R.id.scan_progress));

        // With the servers stopped before the second scan, listed.com is still reported while
        // unknown.zip no longer is.
        TestSupport.stopStub(stub);
        FullScanActivity second = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        runUntil(() -> text(second, R.id.scan_status).equals("Scan finished"), 20);

        assertEquals("Threats found: 1\nlisted.com", text(second, R.id.scan_threats));
    }

    @Test
    public void withTheServersDownTheScanStillEnds() throws Exception {
        // With the stub down from the start, every lookup fails; the scan must still reach Scan
        // finished and report no threats.
        TestSupport.stopStub(stub);
        write(storage.getRoot(), "listed.com", LISTED);

        FullScanActivity activity = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        runUntil(() -> !text(activity, R.id.scan_threats).isEmpty(), 20);

        assertEquals("Threats found: 0", text(activity, R.id.scan_threats));
        assertEquals("Scan finished", text(activity, R.id.scan_status));
    }

    @Test
    public void withoutNetworkAScanOfManyFilesStillEnds() throws Exception {
        // 130 plain files with no active network: every file must still be counted, ending at 130
        // / 130.
        for (int i = 0; i < 130; i++) {
            write(storage.getRoot(), "notes/" + i + ".txt", "note " + i);
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkUtil.isNetworkAvailable return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        FullScanActivity activity = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        runUntil(() -> text(activity, R.id.scan_status).equals("Scan finished"), 40);

        assertEquals("130 / 130", text(activity, R.id.scan_progress));
        assertEquals("Threats found: 0", text(activity, R.id.scan_threats));
    }

    @Test
    public void removeDeletesTheThreatsFiles() throws Exception {
        File listed = write(storage.getRoot(), "listed.com", LISTED);
        File clean = write(storage.getRoot(), "clean.txt", "shopping list");

        FullScanActivity activity = Robolectric.buildActivity(FullScanActivity.class).setup().get();
        // Remove enables only once threats are shown, so waiting for it waits for the scan's
        // threat list.
        runUntil(() -> activity.findViewById(R.id.remove_threats).isEnabled(), 20);
        activity.findViewById(R.id.remove_threats).performClick();
        runUntil(() -> !listed.exists(), 10);

        assertFalse(listed.exists());
        // The clean file must survive, showing that removal touches only the threats.
        assertTrue(clean.exists());
        assertEquals("Threats removed", text(activity, R.id.scan_status));
    }
}
