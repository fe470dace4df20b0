/*
 * Checks the stop list opened at a position near 52.3791, 4.9003. Stops must come nearest first,
 * and typing filters them by name in any case. Picking a stop must end the activity with RESULT_OK
 * and that stop's name and coordinates. The list reads a DatabaseAdapter database named "test",
 * which is put in HomeActivity's static field before the activity is built.
 */
package com.drarenor.transitworld.main.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.netherlands.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import model.StationItem;
import storage.DatabaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class TransitStationsListActivityTest {

    @Test
    public void stopsNearestFirstFilteredByNameAndPicked() {
        HomeActivity.database = new DatabaseAdapter(RuntimeEnvironment.getApplication(), "test").getReadableDatabase();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransitStationsListActivity.class)
                .putExtra("lat", 52.3791).putExtra("lng", 4.9003);
        Activity activity = Robolectric.buildActivity(TransitStationsListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.stations_list);
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("Amsterdam Centraal", ((StationItem) list.getAdapter().getItem(0)).name);
        assertEquals("Nieuwezijds Kolk", ((StationItem) list.getAdapter().getItem(1)).name);
        assertEquals("Buikslotermeerplein", ((StationItem) list.getAdapter().getItem(11)).name);

        ((EditText) activity.findViewById(R.id.station_search)).setText("DAM");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Amsterdam Centraal", ((StationItem) list.getAdapter().getItem(0)).name);
        assertEquals("Dam", ((StationItem) list.getAdapter().getItem(1)).name);

        shadowOf(list).performItemClick(1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result uses the extra names address, lat and lon, unlike the lat and lng that opened
        // the list.
        assertEquals("Dam", shadow.getResultIntent().getStringExtra("address"));
        assertEquals(52.3731, shadow.getResultIntent().getDoubleExtra("lat", 0), 1e-6);
        assertEquals(4.8926, shadow.getResultIntent().getDoubleExtra("lon", 0), 1e-6);
    }
}
