// Stand-in for Google Play services' map (not available under Robolectric): keeps camera and markers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws nothing, and animateCamera jumps at once like moveCamera, calling the idle listener
 * straight away. getMarkers and tapMarker exist only here, for driving the map without a screen.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    // No device dot is drawn here
    public void setMyLocationEnabled(boolean enabled) {
    }

    // Every type draws nothing here
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The options are ignored, so the returned marker has no position, title or icon.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    // The move settles at once, so the idle listener hears of it right away
    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition.Builder()
                .target(update.target)
                .zoom(Float.isNaN(update.zoom) ? camera.zoom : update.zoom)
                .tilt(update.tilt)
                .build();
        settle();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    // What a user's tap on a marker does
    public boolean tapMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    void settle() {
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }
}
