/*
 * Starts the server from stubs/LookupServer.java on the port of the app's api_base_url and waits
 * until it accepts connections. Steps the main looper in 100 ms turns until a condition holds. Can
 * queue work sent to the io scheduler so the test decides when it runs. Tests that start the
 * server must stop it with stopStub, so the port is free for the next one.
 */
package app.antivirus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.bs.antivirus.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * What the screen tests share: the lookup stand-in of stubs/ at the address the app's setting
 * names, and running the main looper while the screen works.
 */
final class TestSupport {

    /**
     * Starts stubs/LookupServer.java with its data file and the given extra lines.
     */
    static Process startStub(String... extraLines) throws Exception {
        // Each start gets its own copy, so the extra lines of one test never reach another, and
        // stubs/threats.txt is left unchanged. The paths are relative, so the tests must run from
        // the project root.
        Path data = Files.createTempFile("threats", ".txt");
        Files.write(data, Files.readAllLines(Paths.get("stubs/threats.txt")));
        Files.write(data, java.util.Arrays.asList(extraLines), java.nio.file.StandardOpenOption.APPEND);
        // The base URL must name its port; Uri.getPort() gives -1 when it doesn't.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        // The source file runs directly on the same JDK that runs the tests. Its output goes to
        // target/stub.log, so the target folder must exist.
        Process stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/LookupServer.java", data.toString(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
        // The loop tries up to 300 times with 100 ms between tries, about 30 s in all. The first
        // connection that succeeds means the server is listening, and that socket is closed at
        // once.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return stub;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        // On timeout the process is killed, so it does not outlive the failed test.
        stub.destroy();
        throw new IllegalStateException("the lookup stand-in did not start");
    }

    static void stopStub(Process stub) throws InterruptedException {
        stub.destroy();
        // Waiting for the process to end frees the port before the next test starts another server
        // on it.
        stub.waitFor();
    }

    /**
     * Runs the main looper, its clock a little ahead of real time, until done or the time is up.
     */
    static void runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // The long multiplication keeps large values of seconds from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each turn gains 100 ms of looper time for roughly 50 ms of real time, so 20 real
            // seconds can cover close to 40 s of posted delays.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Holds back the work sent to the io scheduler, to run when the test says; undone by
     * RxJavaPlugins.reset().
     */
    static List<Runnable> holdIo() {
        List<Runnable> held = new CopyOnWriteArrayList<>();
        // Every io scheduler asked for after this call hands its tasks to held.add, so nothing
        // runs until runHeld.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(held::add));
        return held;
    }

    static void runHeld(List<Runnable> held) {
        // Tasks run in order on the calling thread, and any task that one of them queues meanwhile
        // runs in the same call.
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
    }

    static String text(Activity activity, int id) {
        // The id must belong to a TextView in the activity's current layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static File write(File folder, String name, String content) throws Exception {
        File file = new File(folder, name);
        // Parent folders are made first, so names such as "Racer/AndroidManifest.xml" work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
