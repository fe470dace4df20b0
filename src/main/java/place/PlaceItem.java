package place;

import com.google.android.gms.maps.model.LatLng;

// One suggestion of the places endpoint
public class PlaceItem {

    private String name;
    private String address;
    private String distance;
    private double lat;
    private double lon;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    // The text a picked suggestion leaves in the AutoCompleteTextView
    @Override
    public String toString() {
        return name;
    }
}
