/*
 * Turns stored JSON text into a VirusResponse using the shared Gson. Fields absent from the JSON
 * keep their defaults, which is 0 for the int codes.
 */
package app.antivirus;

import com.bs.antivirus.model.bean.antivirus.VirusResponse;

/**
 * Reads a verdict stored as JSON text.
 */
public final class VirusJsonParser {

    public static VirusResponse parse(String json) {
        return GsonManager.getInstance().getGson().fromJson(json, VirusResponse.class);
    }
}
