/*
 * Holds one saved-list entry, either a place or a route; each factory fills its matching field and
 * sets the type tag, and getType tells readers which getter carries the data.
 */
package saved;

// One entry of the saved list: type 0 holds a place, type 1 a route
public class SavedObject {

    private int type;
    private LocationInfo locationInfo;
    private RoutePair routePair;

    public static SavedObject fromLocation(LocationInfo info) {
        // No type is set here, so the int field's default of 0 marks the entry as a place.
        SavedObject object = new SavedObject();
        object.locationInfo = info;
        return object;
    }

    public static SavedObject fromRoute(RoutePair pair) {
        SavedObject object = new SavedObject();
        object.type = 1;
        object.routePair = pair;
        return object;
    }

    public int getType() {
        return type;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public RoutePair getRoutePair() {
        return routePair;
    }
}
