/*
 * Holds a picked or saved place. create fills the name, address, place id and coordinates, while
 * the location type is set only through its setter and stays null until then. isValid treats a
 * place as usable only when it is non-null and has coordinates.
 */
package saved;

import com.google.android.gms.maps.model.LatLng;

// A place the user picked or saved; kept as JSON in the preferences
public class LocationInfo {

    private String name;
    private String address;
    private String placeId;
    private LatLng latLng;
    private LocationType locationType;

    public static LocationInfo create(String name, String address, String placeId, LatLng latLng) {
        LocationInfo info = new LocationInfo();
        info.name = name;
        info.address = address;
        info.placeId = placeId;
        info.latLng = latLng;
        return info;
    }

    /**
     * A place created with a null LatLng fails this check.
     */
    public static boolean isValid(LocationInfo info) {
        return info != null && info.latLng != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public void setLocationType(LocationType locationType) {
        this.locationType = locationType;
    }
}
