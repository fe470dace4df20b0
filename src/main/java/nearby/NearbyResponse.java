package nearby;

import java.util.List;

import model.StationItem;

// The departures endpoint's answer: stops near the asked point, nearest first
public class NearbyResponse {
    public List<StationItem> stations;
}
