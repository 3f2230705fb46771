/*
 * Lists the files on external storage that the full scan checks. It walks folders recursively from
 * the storage root, keeps only .apk, .zip, .txt and .com files, and stops descending after fifty
 * levels.
 */
package app.antivirus;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public final class FileScanUtil {

    /**
     * The files that the full scan looks at: the same walk and filter as
     * FullScanPresenter.scanDirectory, from external storage.
     */
    public static ArrayList<File> listScannableFiles() {
        ArrayList<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), 0, files);
        return files;
    }

    private static void collect(File directory, int depth, ArrayList<File> found) {
        File[] files = directory.listFiles();
        // listFiles is null for a folder that is unreadable or not a directory, so the walk
        // returns there. The root has depth 0, so folders at depths 0 to 49 are listed and a
        // folder at depth 50 returns empty.
        if (!directory.isDirectory() || depth + 1 > 50 || files == null) {
            return;
        }
        for (File file : files) {
            String path = file.getAbsolutePath();
            if (file.isDirectory()) {
                collect(file, depth + 1, found);
            } else if (path.endsWith(".apk") || path.endsWith(".zip") || path.endsWith(".txt") || path.endsWith(".com")) {
                found.add(file);
            }
        }
    }
}
