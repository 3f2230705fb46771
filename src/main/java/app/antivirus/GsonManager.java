/*
 * Holds one Gson, created eagerly with the class, so the Retrofit converter and the verdict parser
 * share the same default configuration.
 */
package app.antivirus;

import com.google.gson.Gson;

/**
 * The app's one Gson.
 */
public final class GsonManager {

    private static final GsonManager INSTANCE = new GsonManager();
    private final Gson gson = new Gson();

    public static GsonManager getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
