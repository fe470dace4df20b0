// Stand-in for the app's web servers' data: the sample stops, lines, trips and places, and the offline SQLite file made of them.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Reads stops, lines and places from CSV files and version, city and alternate dates from
 * timetable.properties in one folder, expanding each line into trips both ways on two services,
 * from the first to the last start minute at each service's headway, with stops GAP minutes apart.
 * service gives 1 for a listed alternate date, else 0, and near keeps the given stops within
 * RADIUS metres by haversine distance, nearest first. zip writes all of it to a new SQLite file
 * whose user_version is the version, mixes its first 100 bytes with the key plus city or else with
 * each byte's index, and returns it zipped as .gtfs.db.
 */
final class Timetable {
    static final int GAP = 2; // minutes between consecutive stops
    static final int RADIUS = 1500;

    record Stop(String id, String name, double lat, double lon) {}
    record Line(String id, String name, List<String> stops) {}
    record Trip(String id, Line line, int service, String headsign, List<String> stops, int start) {
        // minutes since midnight at the stop, -1 when the trip does not call there
        int at(String stop) {
            int i = stops.indexOf(stop);
            return i < 0 ? -1 : start + GAP * i;
        }
    }
    record Place(String name, String address, String distance, double lat, double lon) {}

    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<Line> lines = new ArrayList<>();
    final List<Trip> trips = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final int version;
    final String city;
    final List<String> alternateDates;

    Timetable(Path dir) throws IOException {
        for (String[] r : rows(dir.resolve("stops.csv"), 4)) {
            stops.put(r[0], new Stop(r[0], r[1], Double.parseDouble(r[2]), Double.parseDouble(r[3])));
        }
        // route_id,name,headsign0,headsign1,first,last,headway0,headway1,stops: trips both ways on both services
        for (String[] r : rows(dir.resolve("lines.csv"), 9)) {
            Line line = new Line(r[0], r[1], List.of(r[8].split(" ")));
            lines.add(line);
            for (int service = 0; service < 2; service++) {
                for (int way = 0; way < 2; way++) {
                    List<String> order = new ArrayList<>(line.stops());
                    if (way == 1) {
                        Collections.reverse(order);
                    }
                    for (int t = Integer.parseInt(r[4]); t <= Integer.parseInt(r[5]); t += Integer.parseInt(r[6 + service])) {
                        trips.add(new Trip(r[0] + "-" + service + "-" + way + "-" + t, line, service, r[2 + way], order, t));
                    }
                }
            }
        }
        for (String[] r : rows(dir.resolve("places.csv"), 4)) {
            places.add(new Place(r[0], r[3], null, Double.parseDouble(r[1]), Double.parseDouble(r[2])));
        }
        Properties p = new Properties();
        try (Reader reader = Files.newBufferedReader(dir.resolve("timetable.properties"))) {
            p.load(reader);
        }
        version = Integer.parseInt(p.getProperty("version"));
        city = p.getProperty("city");
        alternateDates = Arrays.asList(p.getProperty("alternate_dates").split(","));
    }

    private static List<String[]> rows(Path file, int columns) throws IOException {
        return Files.readAllLines(file).stream().filter(s -> !s.startsWith("#")).skip(1).filter(s -> !s.isBlank()).map(s -> s.split(",", columns)).toList();
    }

    int service(LocalDate date) {
        return alternateDates.contains(date.toString()) ? 1 : 0;
    }

    // stops within RADIUS of the point, nearest first
    List<Stop> near(double lat, double lon, List<String> ids) {
        return ids.stream().map(stops::get).filter(s -> distance(lat, lon, s) <= RADIUS)
                .sorted(Comparator.comparingDouble(s -> distance(lat, lon, s))).toList();
    }

    static double distance(double lat, double lon, Stop s) {
        return distance(lat, lon, s.lat(), s.lon());
    }

    // haversine, in metres
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // The offline timetable as the app downloads it: a zip of .gtfs.db, whose first 100 bytes are turned
    // as AppUtils.xorFileHeader turns them (the app turns them back)
    byte[] zip(String key) throws IOException, SQLException {
        Path folder = Files.createTempDirectory("stub-server");
        Path db = folder.resolve(".gtfs.db");
        folder.toFile().deleteOnExit();
        db.toFile().deleteOnExit();
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db, new Properties());
             Statement st = c.createStatement()) {
            st.executeUpdate("PRAGMA user_version = " + version);
            st.executeUpdate("CREATE TABLE stops (stop_id TEXT PRIMARY KEY, name TEXT NOT NULL, lat REAL NOT NULL, lon REAL NOT NULL)");
            st.executeUpdate("CREATE TABLE routes (route_id TEXT PRIMARY KEY, name TEXT NOT NULL)");
            st.executeUpdate("CREATE TABLE trips (trip_id TEXT PRIMARY KEY, route_id TEXT NOT NULL, headsign TEXT NOT NULL, service INTEGER NOT NULL)");
            st.executeUpdate("CREATE TABLE stop_times (trip_id TEXT NOT NULL, stop_id TEXT NOT NULL, seq INTEGER NOT NULL, minutes INTEGER NOT NULL)");
            c.setAutoCommit(false);
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO stops VALUES (?, ?, ?, ?)")) {
                for (Stop s : stops.values()) {
                    add(ps, s.id(), s.name(), s.lat(), s.lon());
                }
                ps.executeBatch();
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO routes VALUES (?, ?)")) {
                for (Line l : lines) {
                    add(ps, l.id(), l.name());
                }
                ps.executeBatch();
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO trips VALUES (?, ?, ?, ?)");
                 PreparedStatement times = c.prepareStatement("INSERT INTO stop_times VALUES (?, ?, ?, ?)")) {
                for (Trip t : trips) {
                    add(ps, t.id(), t.line().id(), t.headsign(), t.service());
                    for (int i = 0; i < t.stops().size(); i++) {
                        add(times, t.id(), t.stops().get(i), i, t.at(t.stops().get(i)));
                    }
                }
                ps.executeBatch();
                times.executeBatch();
            }
            c.commit();
        }
        byte[] bytes = Files.readAllBytes(db);
        String cipherKey = key + city;
        for (int i = 0; i < Math.min(100, bytes.length); i++) {
            bytes[i] = (byte) (i <= cipherKey.length() - 1 ? cipherKey.charAt(i) ^ bytes[i] : bytes[i] ^ i);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(".gtfs.db"));
            zip.write(bytes);
        }
        return out.toByteArray();
    }

    private static void add(PreparedStatement ps, Object... values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        ps.addBatch();
    }
}
