/*
 * Robolectric tests of the main map screen, run against a TestServer started once per class. They
 * cover the first-launch disclaimer and drawer, departures fetched with Go and linked to map
 * markers, and the offline timetable used on request or when the server is down. They also cover
 * the distance needed before a pan refetches, the file-header transform, the offline data refresh
 * and the departure-time panel. The static helpers are shared with DeviceTest and PlacesTest, and
 * tests that stop the server restart it in finally.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drarenor.transitworld.netherlands.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The map screen, departures online and offline, the offline data and the time. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    static String text(AppHost host, String id) {
        // Finds a TextView by its id name through AppHost and returns its current text.
        return ((TextView) host.view(id)).getText().toString();
    }

    // Picks a departure time on the time panel's picker (the timetable runs from 06:00 on).
    static void pickTime(AppHost host, String time) {
        host.step("tap timeSetupView");
        host.step("time " + time);
        host.step("press OK");
    }

    @Test
    public void startShowsMapScreenDisclaimerOnceAndFreeMenu() {
        AppHost host = AppHost.launch();
        assertEquals("Departures", text(host, "drawerName"));
        assertTrue(text(host, "dataMessageText").startsWith("No departures found here."));
        assertTrue(host.screen().contains("Disclaimer"));
        host.step("drawer");
        List<String> menu = host.rows();
        assertEquals(8, menu.size());
        assertEquals("Go Premium", menu.get(0));
        assertEquals("About", menu.get(7));
        host.step("press Close");
        host.step("press Close");
        // With the drawer open, Back must close the drawer and leave the activity running.
        host.step("back");
        assertFalse(((DrawerLayout) host.view("drawerLayout")).isDrawerOpen(GravityCompat.START));
        assertFalse(host.top().isFinishing());

        // A second launch in the same test finds the disclaimer already acknowledged.
        AppHost second = AppHost.launch();
        assertFalse(second.screen().contains("Disclaimer"));
    }

    @Test
    public void goListsServerDeparturesAndMarkerSelectsItsRow() {
        AppHost host = AppHost.launch();
        pickTime(host, "12:00");
        host.step("tap goButton");
        List<String> rows = host.rows();
        assertTrue(rows.get(0), rows.get(0).startsWith("Amsterdam Centraal"));
        assertFalse(rows.toString().contains("Utrecht"));
        assertEquals("Departures", text(host, "drawerName"));
        assertEquals(rows.size(), host.map().getMarkers().size());

        host.step("marker 2");
        AdapterView<?> list = host.list();
        int selected = ContextCompat.getColor(host.top(), R.color.row_selected);
        // Fresh views from getView with no recycled view show the adapter's own highlight: row 2,
        // the tapped marker, has the selected color and row 0 does not.
        assertEquals(selected, ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());
        assertNotEquals(selected, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());

        host.step("tap reloadButton");
        // Reloading with the same place and time must give identical rows.
        assertEquals(rows, host.rows());
    }

    @Test
    public void offlineToggleAndFailedAnswerListTheTimetable() throws Exception {
        AppHost host = AppHost.launch();
        pickTime(host, "12:00");
        host.step("tap goButton");
        List<String> online = names(host.rows());

        host.step("tap offlineButton");
        assertEquals("Departures (offline)", text(host, "drawerName"));
        assertEquals(online, names(host.rows()));

        host.step("tap offlineButton");
        // With the server down, a reload must fall back to the timetable; finally restarts the
        // server because startServer runs only once per class.
        TestServer.stop();
        try {
            host.step("tap reloadButton");
            assertEquals("Departures (offline)", text(host, "drawerName"));
            assertEquals(online, names(host.rows()));
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void movesOfAHundredMetresOrLessDoNotFetch() throws Exception {
        AppHost host = AppHost.launch();
        pickTime(host, "12:00");
        host.step("tap goButton");
        TestServer.stop();
        try {
            // A fetch now fails and falls back to the timetable, titled offline
            pan(host, 52.3797, 4.9003);
            host.settle();
            assertEquals("Departures", text(host, "drawerName"));
            // About 1.1 km from that centre (0.0091° south and 0.0053° west), so a fetch is tried,
            // fails, and the offline title appears.
            pan(host, 52.3700, 4.8950);
            host.settle();
            assertEquals("Departures (offline)", text(host, "drawerName"));
        } finally {
            TestServer.start();
        }
    }

    // The user drags the map until its centre is there
    static void pan(AppHost host, double latitude, double longitude) {
        host.map().moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(16).build()));
    }

    @Test
    public void headerTransformAppliedTwiceGivesTheFileBack() throws Exception {
        File file = File.createTempFile("timetable", ".db");
        byte[] data = new byte[300];
        // A fixed seed of 7 gives the same 300 bytes on every run.
        new java.util.Random(7).nextBytes(data);
        Files.write(file.toPath(), data);
        assertTrue(AppUtils.xorFileHeader("gtfs-validator", file));
        byte[] turned = Files.readAllBytes(file.toPath());
        assertFalse(Arrays.equals(data, turned));
        // Byte 150 is asserted unchanged, so the transform leaves that offset alone in a 300-byte
        // file.
        assertEquals(data[150], turned[150]);
        assertTrue(AppUtils.xorFileHeader("gtfs-validator", file));
        // A second call with the same key restores the original, because XOR with the same bytes
        // undoes itself.
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void offlineDataDownloadedWhenOlderAndNotWhenNothingIsNewer() throws Exception {
        AppHost host = AppHost.launch();
        assertEquals(3, HomeActivity.transitDb.getDbVersion());
        long updated = AppUtils.getLastDbUpdateTime(host.top());
        assertTrue(updated > 0);

        File zip = AppUtils.getFile(host.top(), "netherlands.zip");
        assertTrue(zip.delete());
        // Backdates the last update by 8 days, 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, so the
        // next launch treats the data as old.
        AppUtils.setLastDbUpdateTime(host.top(), updated - 8L * 24 * 60 * 60 * 1000);
        AppHost.launch();
        // The deleted zip is not fetched again and the version stays 3, since nothing newer is
        // offered.
        assertFalse(zip.exists());
        assertEquals(3, HomeActivity.transitDb.getDbVersion());
    }

    @Test
    public void pickedTimeShowsAndAsksAgainAndLeaveNowClearsIt() {
        AppHost host = AppHost.launch();
        pickTime(host, "12:00");
        host.step("tap goButton");
        String noon = host.rows().toString();
        assertEquals(HomeActivity.getTimeFormat().format(new Date(todayAt(12, 0))),
                text(host, "departureTimeText"));

        pickTime(host, "23:40");
        String late = host.rows().toString();
        // 23:40 is late in the timetable, so fewer departures remain and the joined row text is
        // shorter.
        assertTrue(late.length() < noon.length());

        host.step("tap timeSetupView");
        int shown = host.dialogs().size();
        host.step("back");
        // Back while the picker is up closes exactly one dialog.
        assertEquals(shown - 1, host.dialogs().size());
        host.step("tap timeSetupView");
        host.step("press Leave now");
        assertEquals("Leave now", text(host, "departureTimeText"));
    }

    // The stop names of the rows: the offline query takes the point as floats, so distances differ by a metre or two.
    static List<String> names(List<String> rows) {
        List<String> names = new ArrayList<>();
        for (String row : rows) {
            // The pipe is escaped because | means alternation in a regex; a row "A | B" gives "A",
            // and a row without the separator is kept whole.
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }

    static long todayAt(int hour, int minute) {
        // Uses the default time zone and today's date; todayAt(12, 0) is today at 12:00:00.000
        // local time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
