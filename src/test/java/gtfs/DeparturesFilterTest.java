/*
 * Tests how departures are filtered by time and read from a timetable database. The first test
 * passes DateUtils hand-built stations and response objects. The second writes a small stops,
 * routes, trips and stop_times database to .gtfs.db in the app's files folder and opens it as
 * TransitDatabase. It then asks TransitQuery.findStations for stops near one point at different
 * minutes of the day and with different date lists.
 */
package gtfs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import model.StationItem;
import nearby.NearbyResponse;
import realtime.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class DeparturesFilterTest {

    /**
     * Builds a stop whose departures have the given millisecond times, in the given order.
     */
    private static StationItem station(String id, long... times) {
        StationItem s = new StationItem();
        s.id = id;
        s.departures = new ArrayList<>();
        for (long t : times) {
            StationItem.Departure d = new StationItem.Departure();
            d.time = t;
            s.departures.add(d);
        }
        return s;
    }

    @Test
    public void departuresBeforeTheTimeAndEmptiedStopsAreDropped() {
        NearbyResponse response = new NearbyResponse();
        response.stations = Arrays.asList(station("A", 100, 200, 300), station("B", 50, 150));
        ArrayList<StationItem> kept = DateUtils.parseStations(response, new Date(200));
        // At time 200, departures before it are dropped and one equal to it is kept. A keeps 200
        // and 300, while B keeps none and is removed.
        assertEquals(1, kept.size());
        assertEquals(2, kept.get(0).departures.size());
        // At 201, A's first departure becomes 300; at 301 A is emptied and dropped too.
        assertEquals(300, DateUtils.filterStationsByDate(kept, new Date(201)).get(0).departures.get(0).time);
        assertEquals(0, DateUtils.filterStationsByDate(kept, new Date(301)).size());
        // A null response gives an empty list rather than failing.
        assertEquals(0, DateUtils.parseStations(null, new Date()).size());
    }

    // Near 52.3791, 4.9003: ASD ~35 m, DAM ~750 m, UTC ~35 km
    @Test
    public void findStationsReadsTheTimetable() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(context.getFilesDir(), ".gtfs.db"), null);
        db.execSQL("CREATE TABLE stops (stop_id TEXT PRIMARY KEY, name TEXT NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
        db.execSQL("CREATE TABLE routes (route_id TEXT PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE trips (trip_id TEXT PRIMARY KEY, route_id TEXT NOT NULL, headsign TEXT NOT NULL, service INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE stop_times (trip_id TEXT NOT NULL, stop_id TEXT NOT NULL, seq INTEGER NOT NULL, minutes INTEGER NOT NULL)");
        db.execSQL("INSERT INTO stops VALUES ('DAM', 'Dam', 52.3731, 4.8926), ('ASD', 'Amsterdam Centraal', 52.3789, 4.9004),"
                + " ('UTC', 'Utrecht Centraal', 52.0892, 5.1102)");
        db.execSQL("INSERT INTO routes VALUES ('T2', 'Tram 2')");
        db.execSQL("INSERT INTO trips VALUES ('a', 'T2', 'Nieuw Sloten', 0), ('b', 'T2', 'Nieuw Sloten', 0), ('c', 'T2', 'Dam', 1)");
        db.execSQL("INSERT INTO stop_times VALUES ('a', 'ASD', 1, 600), ('a', 'DAM', 2, 605), ('a', 'UTC', 3, 700),"
                + " ('b', 'ASD', 1, 610), ('c', 'ASD', 1, 620)");
        // TransitDatabase reports this version, 3, so the assert below confirms it opened the file
        // written here.
        db.setVersion(3);
        db.close();
        TransitDatabase transit = new TransitDatabase(context);
        assertEquals(3, transit.getDbVersion());

        // Arguments are longitude, then latitude, then minute of day; 600 is 10:00. With an empty
        // date list, trips a and b (service 0) count and trip c (service 1) does not. ASD has a at
        // 600 and b at 610, and DAM has a at 605; UTC is not returned. ASD is nearer, so it comes
        // first.
        List<StationItem> stations = TransitQuery.findStations(transit, 4.9003f, 52.3791f, 600, Collections.emptyList());
        assertEquals(2, stations.size());
        assertEquals("ASD", stations.get(0).getId());
        assertEquals("DAM", stations.get(1).getId());
        assertEquals(2, stations.get(0).departures.size());
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Departure times are millis: minute 600 becomes today at 10:00 local time.
        assertEquals(at.getTimeInMillis(), stations.get(0).departures.get(0).time);
        assertEquals("Tram 2", stations.get(0).departures.get(0).line);

        // At minute 606, ASD's 600 and DAM's 605 have passed. Only b at 610 from ASD remains, and
        // DAM, left empty, is dropped.
        stations = TransitQuery.findStations(transit, 4.9003f, 52.3791f, 606, Collections.emptyList());
        assertEquals(1, stations.size());
        assertEquals(1, stations.get(0).departures.size());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Here only the second date is today. Now only trip c (service 1) is found, with its
        // headsign "Dam" as the direction, and trips a and b drop out.
        stations = TransitQuery.findStations(transit, 4.9003f, 52.3791f, 600, Arrays.asList("2000-01-01", today));
        assertEquals(1, stations.size());
        assertEquals("Dam", stations.get(0).departures.get(0).direction);
        transit.close();
    }
}
