/*
 * Robolectric tests of saved home and work places, route search and its saved history, clearing
 * that history, and when the promotion and interstitial ads appear. Each test begins with
 * HomeActivity.placesStore cleared. One test clears it again midway, so the next launch cannot
 * reuse the in-memory list. The FilledInterstitial shadow replaces the ad class's readiness check
 * and display call, so that shown interstitials can be counted.
 */
package com.drarenor.transitworld.main;

import static com.drarenor.transitworld.main.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import com.applovin.mediation.ads.MaxInterstitialAd;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import saved.LocationInfo;
import saved.SavedObject;

/** Home and work, the route planner and its history, clearing the history. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void newProcess() {
        // placesStore is static on HomeActivity and would otherwise carry an earlier test's places
        // into this one.
        HomeActivity.placesStore = null;
    }

    // Saves a suggestion of the set-place dialog that the button opens.
    static void savePlace(AppHost host, String button, String query) {
        host.step("tap " + button);
        host.step("type homeLocationTextView " + query);
        host.step("pick 0");
        // Done saves the chosen suggestion as the place.
        host.step("tap doneButton");
    }

    @Test
    public void homeSavedFromSuggestionOpensRoutePlannerAfterRestart() throws Exception {
        AppHost host = AppHost.launch();
        host.step("tap goButton");
        host.step("tap homeButton");
        host.step("type homeLocationTextView Rokin");
        assertTrue(host.suggestions().get(0).startsWith("Rokin"));
        // The text is filtered again off the main thread: the suggestions shown stay until its answer
        AutoCompleteTextView field = (AutoCompleteTextView) host.view("homeLocationTextView");
        int shown = field.getAdapter().getCount();
        field.setText("Rokin");
        Thread.sleep(500);
        assertEquals(shown, field.getAdapter().getCount());
        host.step("pick 0");
        host.step("tap doneButton");
        assertFalse(host.screen().contains("Set home address"));

        // Dropping the in-memory list before relaunching shows that the home place was kept in
        // storage.
        HomeActivity.placesStore = null;
        AppHost again = AppHost.launch();
        again.step("tap homeButton");
        assertEquals(RoutePlannerActivity.class, again.top().getClass());
        assertEquals("Home", again.top().getIntent().getStringExtra("destinationPlaceName"));
        // Coordinates travel as string extras.
        assertEquals("52.369", again.top().getIntent().getStringExtra("destinationPlaceLat"));
        assertEquals("Home", text(again, "toText"));
    }

    @Test
    public void routeSearchListsServerRoutesKeepsHistoryAndSharesOnReturn() {
        AppHost host = AppHost.launch();
        host.step("tap goButton");
        host.step("menu routePlannerButton");
        host.step("type toText Rokin");
        host.step("pick 0");
        host.step("tap routeSearchButton");
        List<String> routes = host.rows();
        assertFalse(routes.isEmpty());
        // (?s) lets . match line breaks because a route row spans several lines; the row must end
        // in a minute count such as "12 mins".
        assertTrue(routes.get(0), routes.get(0).matches("(?s).*\\d+ mins"));
        // A route search appends a type-1 entry, so the newest history item is last in the store.
        SavedObject last = HomeActivity.placesStore.get(HomeActivity.placesStore.size() - 1);
        assertEquals(1, last.getType());
        assertEquals("Rokin", last.getRoutePair().getDestination().getName());

        host.step("back");
        assertEquals(HomeActivity.class, host.top().getClass());
        // Returning from the planner opens the share dialog, whose title view is now on screen.
        assertTrue(host.view("share_title").isShown());
    }

    @Test
    public void clearHistoryKeepsHomeAndWork() {
        AppHost host = AppHost.launch();
        host.step("tap goButton");
        savePlace(host, "homeButton", "Rokin");
        savePlace(host, "workButton", "Utrecht Centraal");
        host.step("menu routePlannerButton");
        host.step("type toText Spui");
        host.step("pick 0");
        host.step("tap routeSearchButton");
        host.step("back");
        // Home, work and the one searched route.
        assertEquals(3, HomeActivity.placesStore.size());

        host.step("back");
        host.step("drawer 5");
        assertTrue(host.screen().contains("Your search history was cleared."));
        Context context = RuntimeEnvironment.getApplication();
        // Storage read back with a new Gson holds only home and work after the clear.
        assertEquals(2, AppUtils.loadSavedObjects(context, new com.google.gson.Gson()).size());
        LocationInfo home = AppUtils.findHomeLocation(HomeActivity.placesStore);
        // The saved address starts with the suggestion's name, before its first comma.
        assertEquals("Rokin", home.getAddress().split(",")[0]);
        assertNotNull(AppUtils.findWorkLocation(HomeActivity.placesStore));
    }

    // An ad network that always has an interstitial to show (there is none here)
    @Implements(MaxInterstitialAd.class)
    public static class FilledInterstitial {
        /**
         * Static and never reset by this class; it counts every showAd call.
         */
        static int shown;

        @Implementation
        protected boolean isReady() {
            return true;
        }

        @Implementation
        protected void showAd() {
            shown++;
        }
    }

    @Test
    @Config(shadows = FilledInterstitial.class, instrumentedPackages = "com.applovin.mediation.ads")
    public void promoOnceFromSecondSessionAndInterstitialDailyFromTenth() {
        Context context = RuntimeEnvironment.getApplication();
        AppHost first = AppHost.launch();
        first.step("tap downloadMapButton");
        first.step("back");
        // The first session shows neither the promotion nor an interstitial.
        assertFalse(first.screen().contains("Word game"));
        assertEquals(0, FilledInterstitial.shown);

        AppHost host = AppHost.launch();
        host.step("tap downloadMapButton");
        host.step("back");
        assertTrue(host.screen().contains("Word game"));
        assertTrue(AppUtils.isPromotionShown(context));

        // Preset to 9 so the next launch counts as the tenth session.
        context.getSharedPreferences("drarenor", Context.MODE_PRIVATE).edit().putInt("session_count", 9).commit();
        AppHost tenth = AppHost.launch();
        tenth.step("tap downloadMapButton");
        tenth.step("back");
        assertEquals(1, FilledInterstitial.shown);
        tenth.step("tap downloadMapButton");
        tenth.step("back");
        // A second return on the same day shows no further interstitial.
        assertEquals(1, FilledInterstitial.shown);
    }
}
