/*
 * Opens a per-city SQLite database of stops and fills it from a bundled CSV when the database is
 * first created. The constructor only names the file. SQLiteOpenHelper calls onCreate on the first
 * read or write access when the file does not exist yet, so the import happens at that point.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// The city's stop list, filled on creation from assets/stops.csv (stop_id,name,lat,lon)
public class DatabaseAdapter extends SQLiteOpenHelper {
    private final Context context;

    public DatabaseAdapter(Context context, String cityId) {
        super(context, "stations_" + cityId, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stations (stop_id TEXT PRIMARY KEY, name TEXT NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("stops.csv"), "UTF-8"))) {
            // Discards the CSV header row.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                // Plain comma split: each line needs at least four cells, and numeric third and
                // fourth cells, or the insert fails with an exception.
                String[] cells = line.split(",");
                db.execSQL("INSERT INTO stations (stop_id, name, lat, lon) VALUES (?, ?, ?, ?)",
                        new Object[]{cells[0], cells[1], Double.parseDouble(cells[2]), Double.parseDouble(cells[3])});
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
