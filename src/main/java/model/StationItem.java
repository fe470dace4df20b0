package model;

import java.util.List;

// A stop with its next departures, as the departures endpoint and the offline timetable give it
public class StationItem {
    public String id;
    public String name;
    public double latitude;
    public double longitude;
    public int distance;
    public List<Departure> departures;

    public String getId() {
        return id;
    }

    public static class Departure {
        public long time;
        public String line;
        public String direction;
    }
}
