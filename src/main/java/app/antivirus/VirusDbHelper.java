/*
 * Keeps verdicts in a SQLite table keyed by md5, storing each VirusResponse as JSON text that
 * VirusJsonParser turns back into an object. One helper is kept per application context. Its inner
 * VirusDao does the reads and writes through the helper's database, which SQLiteOpenHelper opens
 * on first use.
 */
package app.antivirus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bs.antivirus.model.bean.antivirus.VirusResponse;

/**
 * The local database of verdicts: one table, each file's md5 with its verdict as JSON text.
 */
public class VirusDbHelper extends SQLiteOpenHelper {

    private static VirusDbHelper instance;
    private final Context context;
    private final VirusDao virusDao = new VirusDao();

    private VirusDbHelper(Context context) {
        super(context, "virus.db", null, 1);
        this.context = context;
    }

    /**
     * One helper for the running application.
     */
    public static synchronized VirusDbHelper getInstance(Context context) {
        // The helper always holds the application context, so the static field never keeps a
        // caller's Activity alive.
        Context application = context.getApplicationContext();
        // A new helper is made only when none exists yet or the application context has changed;
        // otherwise every caller shares the same helper and its DAO.
        if (instance == null || instance.context != application) {
            instance = new VirusDbHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // md5 as the PRIMARY KEY allows one row per hash, which lets saveResponse replace a
        // verdict rather than duplicate it.
        db.execSQL("CREATE TABLE virus (md5 TEXT PRIMARY KEY, response TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public VirusDao getVirusDao() {
        return virusDao;
    }

    /**
     * Non-static inner class, so it can call the enclosing helper's getReadableDatabase and
     * getWritableDatabase.
     */
    public class VirusDao {

        /**
         * The verdict stored for the md5, or null when there is none.
         */
        public VirusResponse queryByMd5(String md5) {
            // The md5 is passed as a bound argument. try-with-resources closes the cursor even
            // when parsing the stored JSON throws.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT response FROM virus WHERE md5 = ?", new String[]{md5})) {
                return cursor.moveToFirst() ? VirusJsonParser.parse(cursor.getString(0)) : null;
            }
        }

        /**
         * Stores the verdict under the md5, in place of any earlier one.
         */
        public void saveResponse(String md5, String json) {
            // INSERT OR REPLACE removes any row with the same md5 and inserts the new one, so the
            // latest verdict wins.
            getWritableDatabase().execSQL("INSERT OR REPLACE INTO virus (md5, response) VALUES (?, ?)", new Object[]{md5, json});
        }
    }
}
