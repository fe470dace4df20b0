/*
 * Browses the offline timetable in two levels on one list. showLines fills it with route names; a
 * tap on a line calls showStops; a tap on a stop returns its coordinates and name as the activity
 * result. rows is filled in the same order as routeIds or points, so one list position indexes
 * both. showingStops says which level is showing and which list the click handler reads, and Back
 * from the stops returns to the lines.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.netherlands.R;

import java.util.ArrayList;

// The lines of the offline timetable; a line shows its stops, and a stop is picked like a station
public class TransitDeparturesListActivity extends AppCompatActivity {
    private final ArrayList<String> rows = new ArrayList<>();
    // Route ids of the lines, or positions of the stops, by row
    private final ArrayList<String> routeIds = new ArrayList<>();
    /**
     * Latitude and longitude of each stop row, filled only by showStops.
     */
    private final ArrayList<double[]> points = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Null when no timetable has been downloaded; showLines then leaves the list empty and the
     * empty view shows.
     */
    private SQLiteDatabase db;
    private boolean showingStops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_departures_list);
        db = HomeActivity.transitDb == null ? null : HomeActivity.transitDb.getDatabase();
        // The adapter wraps rows itself, so both show methods clear and refill rows and then call
        // notifyDataSetChanged rather than replacing the list.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView listView = findViewById(R.id.departures_list);
        listView.setEmptyView(findViewById(R.id.departures_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!showingStops) {
                showStops(routeIds.get(position), rows.get(position));
                return;
            }
            Intent data = new Intent();
            // The result carries the keys "lat", "lon" and "address", the same keys the stations
            // list returns.
            data.putExtra("lat", points.get(position)[0]);
            data.putExtra("lon", points.get(position)[1]);
            data.putExtra("address", rows.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        showLines();
    }

    private void showLines() {
        showingStops = false;
        setTitle(R.string.title_activity_departures_list);
        rows.clear();
        routeIds.clear();
        if (db != null) {
            // Lines are sorted by name; rows and routeIds grow together, so a position picks a
            // matching name and id.
            Cursor cursor = db.rawQuery("SELECT route_id, name FROM routes ORDER BY name", null);
            while (cursor.moveToNext()) {
                routeIds.add(cursor.getString(0));
                rows.add(cursor.getString(1));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    // The stops of the line's longest trip, in trip order
    private void showStops(String routeId, String lineName) {
        showingStops = true;
        setTitle(lineName);
        rows.clear();
        points.clear();
        // The subquery picks the route's trip with the most stop_times rows, with ties going to
        // the first trip id in sort order, and the outer query lists that trip's stops by seq; for
        // example, between trips of 12 and 15 stops, the 15-stop trip is shown.
        Cursor cursor = db.rawQuery("SELECT s.name, s.lat, s.lon FROM stop_times st JOIN stops s ON s.stop_id = st.stop_id"
                + " WHERE st.trip_id = (SELECT t.trip_id FROM trips t JOIN stop_times x ON x.trip_id = t.trip_id"
                + " WHERE t.route_id = ? GROUP BY t.trip_id ORDER BY COUNT(*) DESC, t.trip_id LIMIT 1) ORDER BY st.seq",
                new String[]{routeId});
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
            points.add(new double[]{cursor.getDouble(1), cursor.getDouble(2)});
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back from a line's stops goes back to the lines
        if (showingStops) {
            showLines();
        } else {
            super.onBackPressed();
        }
    }
}
