/*
 * Checks that pressing route search with a start but an empty destination shows the no-destination
 * message. It also checks that no network request is queued and nothing is added to the places
 * store. The activity is built from an intent with the extras the home screen sends, and the
 * click's posted work is drained on the main looper before the checks run.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarenor.transitworld.netherlands.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import saved.SavedObjectList;

@RunWith(RobolectricTestRunner.class)
public class RoutePlannerActivityTest {

    @Test
    public void emptyToFieldShowsMessageAndAsksNothing() {
        // As HomeActivity's route planner button sends it: a start and no destination
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlannerActivity.class);
        String[][] extras = {{"startPlaceName", "Your location"}, {"startPlaceAddress", "Stationsplein"},
                {"startPlaceLat", "52.3791"}, {"startPlaceLng", "4.9003"}, {"startPlaceId", ""},
                {"destinationPlaceName", ""}, {"destinationAddress", ""}, {"destinationPlaceLat", ""},
                {"destinationPlaceLng", ""}, {"destinationPlaceId", ""}};
        for (String[] extra : extras) {
            intent.putExtra(extra[0], extra[1]);
        }
        intent.putExtra("isMyLocationAvailable", true);
        // A fresh, empty store is put in the static field, so the final isEmpty check sees only
        // what this search added.
        HomeActivity.placesStore = new SavedObjectList();
        RoutePlannerActivity activity = Robolectric.buildActivity(RoutePlannerActivity.class, intent).setup().get();

        activity.findViewById(R.id.routeSearchButton).performClick();
        // Runs whatever the click posted to the main looper, so any message or request exists
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = activity.findViewById(R.id.routeMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.planner_no_destination), message.getText().toString());
        int[] requests = {0};
        // The filter counts each request it is shown and returns false, so nothing is cancelled. A
        // count of zero means the search queued no request at all.
        activity.requestQueue.cancelAll(request -> ++requests[0] < 0);
        assertEquals(0, requests[0]);
        assertTrue(HomeActivity.placesStore.isEmpty());
    }
}
