/*
 * Prepares and post-processes calls to the realtime departures endpoint. buildRealtimeUrl appends
 * the point, the UTC time string and a key that AppUtils computes from those same three values.
 * parseStations turns the answer into stops whose departures are not in the past. formatDate makes
 * the one string used both in the URL and for the key.
 */
package realtime;

import com.drarenor.transitworld.main.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import model.StationItem;
import nearby.NearbyResponse;

public class DateUtils {

    public static String buildRealtimeUrl(String base, double lat, double lon, Date date) {
        String time = formatDate(date);
        // The coordinates use Double's default text form, so 52.37 becomes "52.37".
        return base + "lat=" + lat + "&lon=" + lon + "&time=" + time
                + "&key=" + AppUtils.computeRequestKey(lat, lon, time) + "&city=netherlands";
    }

    // ISO time in UTC, the form computeRequestKey parses
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static ArrayList<StationItem> parseStations(NearbyResponse response, Date date) {
        if (response == null || response.stations == null) {
            return new ArrayList<>();
        }
        // Only the list is copied; the StationItem objects are shared, and filterStationsByDate
        // replaces their departures lists in place.
        return filterStationsByDate(new ArrayList<>(response.stations), date);
    }

    // Keeps the departures at or after the date, and the stops that still have one
    public static ArrayList<StationItem> filterStationsByDate(ArrayList<StationItem> stations, Date date) {
        ArrayList<StationItem> result = new ArrayList<>();
        for (StationItem station : stations) {
            List<StationItem.Departure> kept = new ArrayList<>();
            if (station.departures != null) {
                for (StationItem.Departure departure : station.departures) {
                    // Compared in epoch milliseconds, so a departure exactly at the date is kept.
                    if (departure.time >= date.getTime()) {
                        kept.add(departure);
                    }
                }
            }
            if (!kept.isEmpty()) {
                station.departures = kept;
                result.add(station);
            }
        }
        return result;
    }
}
