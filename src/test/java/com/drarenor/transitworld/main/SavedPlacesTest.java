/*
 * Tests the saved-places list and the AppUtils helpers around it. Setting home or work must
 * replace the earlier entry in place rather than add one. Saving to app storage and loading back
 * must drop places and routes that lack coordinates. Durations given in seconds must be formatted
 * into days, hours and minutes. Lists are filled with LocationInfo values from the place helper
 * and stored through Robolectric's application context.
 */
package com.drarenor.transitworld.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import saved.LocationInfo;
import saved.LocationType;
import saved.RoutePair;
import saved.SavedObject;
import saved.SavedObjectList;

@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {

    /**
     * The address is the name plus " street". A null type is used for route ends, which are
     * neither home nor work.
     */
    private static LocationInfo place(String name, LatLng latLng, LocationType type) {
        LocationInfo info = LocationInfo.create(name, name + " street", "", latLng);
        info.setLocationType(type);
        return info;
    }

    @Test
    public void homeAndWorkReplaceTheOldPlacesAndKeepTheirOrder() {
        SavedObjectList list = new SavedObjectList();
        list.setWork(SavedObject.fromLocation(place("work1", new LatLng(52.3, 4.9), LocationType.WORK)), true);
        assertEquals("work1", AppUtils.findWorkLocation(list).getName());
        list.setHome(SavedObject.fromLocation(place("home1", new LatLng(52.4, 4.8), LocationType.HOME)), true);
        SavedObject route = SavedObject.fromRoute(new RoutePair(place("a", new LatLng(1, 1), null), place("b", new LatLng(2, 2), null)));
        list.add(route);
        list.setWork(SavedObject.fromLocation(place("work2", new LatLng(52.2, 4.7), LocationType.WORK)), true);
        list.setHome(SavedObject.fromLocation(place("home2", new LatLng(52.1, 4.6), LocationType.HOME)), true);

        // Two setWork and two setHome calls plus one route give three items, so each second call
        // replaced the first instead of adding. The route, added after the first home and work, is
        // still at index 2 after both replacements.
        assertEquals(3, list.size());
        assertEquals("home2", AppUtils.findHomeLocation(list).getName());
        assertEquals("work2", AppUtils.findWorkLocation(list).getName());
        assertSame(route, list.get(2));
    }

    @Test
    public void loadingDropsItemsWithoutCoordinates() {
        Context context = RuntimeEnvironment.getApplication();
        SavedObjectList list = new SavedObjectList();
        list.setHome(SavedObject.fromLocation(place("home", null, LocationType.HOME)), true);
        list.setWork(SavedObject.fromLocation(place("work", new LatLng(52.3, 4.9), LocationType.WORK)), true);
        list.add(SavedObject.fromRoute(new RoutePair(place("a", new LatLng(1, 1), null), place("b", null, null))));
        list.add(SavedObject.fromRoute(new RoutePair(place("c", new LatLng(1, 1), null), place("d", new LatLng(2, 2), null))));
        AppUtils.saveSavedObjects(context, list);

        SavedObjectList loaded = AppUtils.loadSavedObjects(context, new Gson());

        // Of the four saved items, the home (no coordinates) and the route whose destination has
        // none are dropped. Work and the complete route from c to d remain, in that order.
        assertEquals(2, loaded.size());
        assertEquals("work", AppUtils.findWorkLocation(loaded).getName());
        assertEquals(52.3, AppUtils.findWorkLocation(loaded).getLatLng().latitude, 1e-9);
        assertEquals("d", loaded.get(1).getRoutePair().getDestination().getName());
    }

    @Test
    public void durationsRoundToMinutesAndCountDays() {
        assertEquals("21 mins", AppUtils.formatDuration(1260));
        // 90 s is exactly 1.5 minutes and gives 1, while 91 s gives 2, so an exact half rounds
        // down.
        assertEquals("1 mins", AppUtils.formatDuration(90));
        assertEquals("2 mins", AppUtils.formatDuration(91));
        assertEquals("1 hr 1 mins", AppUtils.formatDuration(3660));
        // 86400 + 7200 + 180 seconds is one day, two hours and three minutes, listed largest unit
        // first. A negative input gives an empty string.
        assertEquals("1 day 2 hr 3 mins", AppUtils.formatDuration(86400 + 7200 + 180));
        assertEquals("", AppUtils.formatDuration(-1));
    }
}
