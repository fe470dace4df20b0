package com.drarenor.transitworld.main;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder on this host (Robolectric's knows no addresses): the address of a point is
 * the nearest stop of the city's stop list, in the city's country; none far from every stop.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("stops.csv")));
        reader.readLine();
        String nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (String line; (line = reader.readLine()) != null; ) {
            String[] fields = line.split(",");
            Location.distanceBetween(latitude, longitude, Double.parseDouble(fields[2]), Double.parseDouble(fields[3]), distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = fields[1];
            }
        }
        reader.close();
        List<Address> addresses = new ArrayList<>();
        // Far from every stop there is no street to name
        if (best > 5000) {
            return addresses;
        }
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, nearest + ", Netherlands");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        addresses.add(address);
        return addresses;
    }
}
