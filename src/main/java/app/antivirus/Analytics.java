/*
 * Writes analytics events to the Android log under the tag Analytics. Every caller gets the same
 * shared instance, whatever context it passes.
 */
package app.antivirus;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: events are written to the log.
 */
public final class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Each event becomes one info line, the name, a colon, then the value; for example,
     * logEvent("scan", "done") logs scan: done.
     */
    public void logEvent(String event, String value) {
        Log.i("Analytics", event + ": " + value);
    }
}
