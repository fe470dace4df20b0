/*
 * Drives the home screen through its drawer entries with the AppHost helper. It covers stop search
 * online and offline, line stops, transit maps and sharing, tariff plans, feedback, the about
 * dialog and store pages. Steps are text commands passed to host.step, such as "drawer 1", "row 0"
 * or "type <view> <text>". Results are read back from the shown rows, views and dialogs, and from
 * the intents recorded in host.outside. The stub server is started before the tests, and feedback
 * it receives is written to TestServer's log file.
 */
package com.drarenor.transitworld.main;

import static com.drarenor.transitworld.main.HomeTest.names;
import static com.drarenor.transitworld.main.HomeTest.pickTime;
import static com.drarenor.transitworld.main.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.drarenor.transitworld.main.activities.TransitDeparturesListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Collections;

import billing.Purchase;

/** The drawer's screens and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * TestServer.start only starts a server when none is stored in the system properties yet, so
     * each Robolectric sandbox reuses the one on port 18080.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void pickedStopMovesTheMapAndOfflineLoadsItsDepartures() {
        AppHost host = AppHost.launch();
        pickTime(host, "12:00");
        host.step("drawer 1");
        host.step("type station_search rok");
        assertEquals(Collections.singletonList("Rokin"), names(host.rows()));
        host.step("row 0");
        // Picking Rokin centres the map camera on its latitude, 52.369, and the stop list then
        // leads with Rokin.
        assertEquals(52.369, host.map().getCameraPosition().target.latitude, 1e-6);
        assertEquals("Rokin", names(host.rows()).get(0));

        // With the network off, a second search and pick still fill the marker text and the list
        // with Spui.
        host.step("network off");
        host.step("menu searchButton");
        host.step("type station_search Spui");
        host.step("row 0");
        assertTrue(text(host, "locationMarkertext").startsWith("Spui"));
        assertEquals("Spui", names(host.rows()).get(0));
    }

    @Test
    public void lineStopPickedComesBackToTheMap() {
        AppHost host = AppHost.launch();
        pickTime(host, "12:00");
        host.step("drawer 2");
        assertTrue(host.rows().contains("Metro 52"));
        host.step("row " + host.rows().indexOf("Metro 52"));
        assertEquals(TransitDeparturesListActivity.class, host.top().getClass());
        // From the line's departure list, picking a stop further down returns to HomeActivity,
        // whose list then starts with that stop.
        int far = host.rows().indexOf("Buikslotermeerplein");
        host.step("row " + far);
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals("Buikslotermeerplein", names(host.rows()).get(0));
    }

    @Test
    public void transitMapsListedShownAndShared() {
        AppHost host = AppHost.launch();
        host.step("drawer 3");
        assertEquals(3, host.rows().size());
        // Rows read "name | ..."; the part before the first separator is the title the map dialog
        // must show.
        String picked = host.rows().get(1).split(" \\| ")[0];
        host.step("row 1");
        assertEquals(picked, shadowOf(host.dialog()).getTitle().toString());
        // Two backs close the map dialog and then the maps screen, landing on HomeActivity with
        // the share_title view showing.
        host.step("back");
        host.step("back");
        assertEquals(HomeActivity.class, host.top().getClass());
        assertTrue(host.view("share_title").isShown());
        // Tapping row 0 closes one dialog. The latest recorded intent must carry the app's store
        // page address as EXTRA_TEXT.
        int shown = host.dialogs().size();
        host.step("row 0");
        assertEquals(shown - 1, host.dialogs().size());
        assertEquals("https://play.google.com/store/apps/details?id=com.drarenor.transitworld.netherlands",
                host.outside.get(host.outside.size() - 1).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tariffPlansListed() {
        AppHost host = AppHost.launch();
        host.step("drawer 4");
        assertEquals(6, host.rows().size());
        assertTrue(host.rows().get(0).startsWith("OV-chipkaart"));
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneOnlyCloses() throws Exception {
        AppHost host = AppHost.launch();
        // The log is deleted first, so its absence after an empty send shows that nothing reached
        // the server.
        TestServer.FEEDBACK_LOG.delete();
        AppUtils.showFeedbackDialog(host.top());
        host.step("press Send");
        assertFalse(TestServer.FEEDBACK_LOG.exists());

        AppUtils.showFeedbackDialog(host.top());
        host.step("type feedbackMessage The tram times are great");
        host.step("press Send");
        assertTrue(host.screen().contains("Thanks for your feedback!"));
        // The server's log line must hold "netherlands", a tab, then the typed message.
        assertTrue(Files.readString(TestServer.FEEDBACK_LOG.toPath()).contains("netherlands\tThe tram times are great"));
    }

    @Test
    public void aboutShowsVersionPrivacyAndPurchase() {
        AppHost host = AppHost.launch();
        host.step("drawer 7");
        assertEquals("Version 3.38", text(host, "about_version"));
        assertEquals(View.VISIBLE, host.view("about_privacy_options").getVisibility());
        assertEquals(View.VISIBLE, host.view("about_purchase").getVisibility());
        assertEquals(View.GONE, host.view("about_more_apps").getVisibility());
    }

    @Test
    public void quickBreakAndExploreMoreOpenStorePages() {
        AppHost host = AppHost.launch();
        host.step("drawer 6");
        host.step("tap promo_button");
        assertEquals("market://details?id=com.navwonders.wordlet", host.outside.get(host.outside.size() - 1).getDataString());

        AppHost pro = AppHost.launch();
        // A second host is made premium by giving its purchase listener code 0 and a "premium"
        // purchase. Its drawer then shows "Explore More" at position 5, and entry 5 opens the
        // developer's store page.
        pro.home().createPurchaseListener().onPurchasesUpdated(0, Collections.singletonList(new Purchase("premium")));
        pro.step("drawer");
        assertEquals("Explore More", pro.rows().get(5));
        pro.step("drawer 5");
        assertEquals("market://dev?id=TransitApps", pro.outside.get(pro.outside.size() - 1).getDataString());
    }
}
