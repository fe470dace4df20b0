// Stand-in for Google Play services' fused location (absent under Robolectric): sits on LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Forwards each platform LocationManager fix as it comes instead of fusing sensors. A callback can
 * therefore get a GPS stream and a network stream. The returned tasks are already complete with
 * null.
 */
public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Each GPS fix (and network fix, when that provider is on) reaches the callback as a LocationResult,
    // at most one per fastest interval and only after the smallest displacement
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationRequest platformRequest = new android.location.LocationRequest.Builder(request.interval)
                .setQuality(request.priority)
                .setMinUpdateIntervalMillis(request.fastestInterval)
                .setMinUpdateDistanceMeters(request.smallestDisplacement)
                .build();
        Executor executor = new Handler(looper)::post;
        android.location.LocationListener listener =
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, platformRequest, executor, listener);
        // The network provider is checked only at request time, so one switched on later is not
        // added.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, platformRequest, executor, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
