/*
 * Builds the chosen activity under Robolectric with every permission the manifest requests already
 * granted, then steps the main looper and prints a snapshot of the window's text whenever it
 * differs from the last one. start() sets up storage, the intent and the activity in that order,
 * because all three must be ready before the screen is created. texts() flattens the view tree
 * into the one string that the loop compares.
 */
package app.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app on its host, Robolectric, and prints what the screen shows each time it changes.
 * Not part of the test run; run by name (README). Properties: screen, the activity's class (the
 * manifest's launcher when none); apk, a file handed to the screen as the intent's data; storage,
 * the folder that stands for external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The folder is set before the activity is built, so anything the screen reads from
        // external storage during setup already sees it.
        if (System.getProperty("storage") != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")).toAbsolutePath());
        }
        // This grants whatever the app's own manifest requests, so permission checks pass without
        // a dialog, whichever screen is started.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The screen property needs a fully qualified activity class name that is declared in the
        // app's manifest.
        Intent intent = System.getProperty("screen") == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, System.getProperty("screen"));
        if (System.getProperty("apk") != null) {
            // This gives an ACTION_VIEW intent with a file Uri, the same shape the screen tests
            // build for PackageVerificationActivity.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(System.getProperty("apk"))));
        }
        // The class is taken back from the intent's component because buildActivity needs a Class;
        // the unchecked cast is why the warning is suppressed.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // window has a view tree to read.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

        // Done once nothing has changed for 10 s (the cloud is asked again after 5 s), or after 90 s.
        String shown = "";
        // Each change resets this, so the 10 s quiet period starts over. For example, changes at 3
        // s and 8 s end the loop at about 18 s, while end stays fixed at 90 s from here.
        long changed = System.currentTimeMillis();
        long end = changed + 90_000;
        while (System.currentTimeMillis() - changed < 10_000 && System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 100 ms but lets only about 50 ms of real time
            // pass, so delayed posts such as the 5 s retry come due sooner than on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            String texts = texts(activity.getWindow().getDecorView());
            if (!texts.equals(shown)) {
                System.out.println("---- " + screen.getSimpleName() + "\n" + texts);
                shown = texts;
                changed = System.currentTimeMillis();
            }
        }
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // The text is taken only from TextViews that are shown and not empty, subclasses such as
        // buttons included. AdapterView items are printed through their toString without any
        // visibility check. Any other ViewGroup is walked child by child, in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.append(((TextView) view).getText().toString().trim()).append('\n');
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                texts.append(list.getAdapter().getItem(i)).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
