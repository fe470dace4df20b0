// Stand-in for Google Play services' MarkerOptions: what a new marker shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    // Nothing is drawn here, so what a marker shows is not kept
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
