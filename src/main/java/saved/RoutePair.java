/*
 * Pairs an origin and a destination LocationInfo, both set once by the constructor and read only
 * through getters.
 */
package saved;

// The two ends of a planned route
public class RoutePair {

    private LocationInfo origin;
    private LocationInfo destination;

    public RoutePair(LocationInfo origin, LocationInfo destination) {
        this.origin = origin;
        this.destination = destination;
    }

    public LocationInfo getOrigin() {
        return origin;
    }

    public LocationInfo getDestination() {
        return destination;
    }
}
