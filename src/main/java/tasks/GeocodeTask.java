/*
 * Reverse-geocodes a position on AsyncTask's background thread: execute takes one LatLng, and the
 * task's result is an Address or null.
 */
package tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Resolves a position to the first address the Geocoder gives, or null.
 */
public class GeocodeTask extends AsyncTask<LatLng, Void, Address> {

    private final Context context;

    public GeocodeTask(Context context) {
        this.context = context;
    }

    @Override
    protected Address doInBackground(LatLng... params) {
        try {
            List<Address> addresses = new Geocoder(context)
                    .getFromLocation(params[0].latitude, params[0].longitude, 1);
            // Null covers both an empty answer and a null list; an IOException, such as when no
            // network or service is available, also gives null.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
