/*
 * Robolectric tests for the app picker and for opening game boost. The picker test installs two
 * user apps and one system app, then holds back io-scheduler work to show that the app query does
 * not run on the main thread alone. It then releases that work and checks which labels are listed.
 */
package app.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bs.antivirus.R;
import com.bs.gameboost.activity.GameBoostActivity;
import com.bs.gameboost.activity.SelectAppActivity;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app picker and opening game boost.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBoostTest {

    @Test
    public void pickerListsTheUserAppsAndNotTheSystemOnes() {
        install("com.example.racer", "Racer", 0);
        install("com.example.chess", "Chess", 0);
        // FLAG_SYSTEM marks Dialer as a system app, which the picker must leave out.
        install("com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);

        // The io-scheduler work is collected in io and runs only when runHeld is called.
        List<Runnable> io = TestSupport.holdIo();
        SelectAppActivity activity;
        try {
            activity = Robolectric.buildActivity(SelectAppActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The main thread alone does not query the apps: that waits for the io thread.
            assertNull(((ListView) activity.findViewById(R.id.app_list)).getAdapter());
            TestSupport.runHeld(io);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Resetting in finally restores the default schedulers even when an assertion fails,
            // so later tests do not inherit held io work.
            RxJavaPlugins.reset();
        }

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.app_list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        // Sorting makes the check independent of the order in which the package manager returns
        // apps.
        Collections.sort(names);
        // Security comes from the app under test, which is also installed and is not a system app.
        assertEquals(Arrays.asList("Chess", "Racer", "Security"), names);
    }

    @Test
    public void gameBoostOpensWithTheFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // setGameBoost(true) must start GameBoostActivity with EXTRA_ABOVE_THREE set to true;
        // getNextStartedActivity reads the intent that Robolectric recorded.
        new GameBoostLauncher(activity).setGameBoost(true);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameBoostActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(GameBoostActivity.EXTRA_ABOVE_THREE, false));
    }

    /**
     * Registers a package with Robolectric's package manager: nonLocalizedLabel is the label the
     * picker shows, and flags decide whether the app counts as system or user.
     */
    private static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
