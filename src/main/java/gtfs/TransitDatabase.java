package gtfs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

// The unpacked offline timetable files/.gtfs.db, read-only; none before the first download
public class TransitDatabase {
    private SQLiteDatabase db;

    public TransitDatabase(Context context) {
        File file = new File(context.getFilesDir(), ".gtfs.db");
        if (file.exists()) {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    // PRAGMA user_version of the timetable, 0 without one
    public int getDbVersion() {
        return db == null ? 0 : db.getVersion();
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }
}
