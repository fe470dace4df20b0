/*
 * Builds the offline nearby-departures list from the timetable database. A first pass scans every
 * stop, keeps those within 1500 m of the point and sorts them nearest first; a second pass queries
 * each kept stop for its next five departures. Departure times become epoch milliseconds by adding
 * the stored minute count to today's local midnight. Stops with no upcoming departure are dropped,
 * so the result can be shorter than the nearby list, and a missing database gives an empty list.
 */
package gtfs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.StationItem;

public class TransitQuery {

    // Stops within 1500 m, nearest first, with their next five departures from the given minute
    // of today. Dates in alternateDates run the alternate timetable (service 1).
    public static ArrayList<StationItem> findStations(TransitDatabase db, float lon, float lat, int minutes, List<String> alternateDates) {
        ArrayList<StationItem> stations = new ArrayList<>();
        SQLiteDatabase sql = db == null ? null : db.getDatabase();
        if (sql == null) {
            return stations;
        }
        // Today's date, formatted yyyy-MM-dd, picks service "1" when it is listed and "0"
        // otherwise.
        String service = alternateDates.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) ? "1" : "0";
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        float[] distance = new float[1];
        Cursor stops = sql.rawQuery("SELECT stop_id, name, lat, lon FROM stops", null);
        while (stops.moveToNext()) {
            // distanceBetween takes latitude before longitude, the reverse of this method's
            // parameter order.
            Location.distanceBetween(lat, lon, stops.getDouble(2), stops.getDouble(3), distance);
            if (distance[0] <= 1500) {
                StationItem station = new StationItem();
                station.id = stops.getString(0);
                station.name = stops.getString(1);
                station.latitude = stops.getDouble(2);
                station.longitude = stops.getDouble(3);
                station.distance = Math.round(distance[0]);
                station.departures = new ArrayList<>();
                stations.add(station);
            }
        }
        stops.close();
        // Ascending by rounded metres.
        stations.sort((a, b) -> a.distance - b.distance);

        ArrayList<StationItem> result = new ArrayList<>();
        for (StationItem station : stations) {
            // Per stop: departures at or after the given minute in the chosen service, earliest
            // first, capped at five.
            Cursor times = sql.rawQuery("SELECT st.minutes, r.name, t.headsign FROM stop_times st"
                    + " JOIN trips t ON t.trip_id = st.trip_id JOIN routes r ON r.route_id = t.route_id"
                    + " WHERE st.stop_id = ? AND t.service = ? AND st.minutes >= ? ORDER BY st.minutes LIMIT 5",
                    new String[]{station.id, service, String.valueOf(minutes)});
            while (times.moveToNext()) {
                Calendar time = (Calendar) midnight.clone();
                // For example, 485 minutes gives midnight plus 8 h 5 min, which is 08:05 today in
                // local time.
                time.add(Calendar.MINUTE, times.getInt(0));
                StationItem.Departure departure = new StationItem.Departure();
                departure.time = time.getTimeInMillis();
                departure.line = times.getString(1);
                departure.direction = times.getString(2);
                station.departures.add(departure);
            }
            times.close();
            if (!station.departures.isEmpty()) {
                result.add(station);
            }
        }
        return result;
    }
}
