/*
 * Robolectric tests that launch the app through AppHost, drive it with text steps such as taps,
 * presses and location fixes, and then check views, the map camera and the listed rows. They cover
 * how purchase reports affect ads, the fallbacks when permission is missing or location is off,
 * and moving with a device fix. They also cover when the banner and interstitial ads appear. A
 * TestServer is started once for the class, before any launch, and the helpers text and names are
 * borrowed from HomeTest.
 */
package com.drarenor.transitworld.main;

import static com.drarenor.transitworld.main.HomeTest.names;
import static com.drarenor.transitworld.main.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import billing.Purchase;

/** Purchase, location, the address label, consent and ads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void purchaseFlowAnswersUnpaidAndAReportedPurchaseHidesAds() {
        AppHost host = AppHost.launch();
        // Going through the purchase screen without any reported purchase must leave the banner
        // and the pro button visible.
        host.step("tap goProButton");
        host.step("press Remove ads");
        host.step("drawer 0");
        assertEquals(View.VISIBLE, host.view("adViewContainer").getVisibility());
        assertEquals(View.VISIBLE, host.view("goProButton").getVisibility());

        // A null purchase list must be tolerated, and a premium purchase reported with code 1
        // changes nothing; only code 7 with the premium purchase hides both views.
        host.home().createPurchaseListener().onPurchasesUpdated(7, null);
        host.home().createPurchaseListener().onPurchasesUpdated(1, Collections.singletonList(new Purchase("premium")));
        assertEquals(View.VISIBLE, host.view("adViewContainer").getVisibility());
        host.home().createPurchaseListener().onPurchasesUpdated(7, Collections.singletonList(new Purchase("premium")));
        assertEquals(View.GONE, host.view("adViewContainer").getVisibility());
        assertEquals(View.GONE, host.view("goProButton").getVisibility());
    }

    @Test
    public void withoutPermissionTheDialogFallsBackToTheDefaultPosition() {
        AppHost host = AppHost.launch();
        assertTrue(host.screen().contains("Permission required"));
        // Closing the permission dialog without granting leaves the map on its fallback centre,
        // with the nearest stop first in the rows.
        host.step("press Close");
        assertEquals(new LatLng(52.3791, 4.9003), host.map().getCameraPosition().target);
        assertEquals("Amsterdam Centraal", names(host.rows()).get(0));
    }

    @Test
    public void locationOffShowsItsDialogThenTheDefaultPosition() {
        // Written before launch so the app finds location switched off when it starts.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        AppHost host = AppHost.launch();
        assertTrue(host.screen().contains("Location disabled"));
        host.step("press Close");
        assertEquals(new LatLng(52.3791, 4.9003), host.map().getCameraPosition().target);
    }

    @Test
    public void deviceFixMovesTheMapFillsTheAddressAndShowsTheCentreButtonFarAway() {
        AppHost host = AppHost.launch();
        host.step("grant");
        host.step("fix 52.0892 5.1102");
        assertEquals(new LatLng(52.0892, 5.1102), host.map().getCameraPosition().target);
        assertEquals("Utrecht Centraal", names(host.rows()).get(0));
        assertEquals("Utrecht Centraal\nNetherlands", text(host, "locationMarkertext"));
        // At the device's own fix the centre button stays hidden; it appears once a station away
        // from the fix is chosen below.
        assertEquals(View.GONE, host.view("centerMarkerGetDirection").getVisibility());
        // Away from the app and back: the fixes move the map again
        host.step("grant");
        host.step("fix 52.0929 5.119");
        assertEquals(new LatLng(52.0929, 5.119), host.map().getCameraPosition().target);

        host.step("drawer 1");
        host.step("type station_search Dam");
        host.step("row 0");
        assertEquals("Dam\nNetherlands", text(host, "locationMarkertext"));
        assertEquals(View.VISIBLE, host.view("centerMarkerGetDirection").getVisibility());
    }

    @Test
    public void consentThenBannerAndInterstitialOnlyFiveMinutesAfterInstall() throws Exception {
        AppHost host = AppHost.launch();
        ViewGroup container = (ViewGroup) host.view("adViewContainer");
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner view is added as the container's last child.
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof MaxAdView);

        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // Marking the app as installed just now puts the next launch inside the first five minutes
        // after install.
        info.firstInstallTime = System.currentTimeMillis();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        AppHost fresh = AppHost.launch();
        assertEquals(View.GONE, fresh.view("adViewContainer").getVisibility());
        // No "Ad |" text on screen is taken to mean that no interstitial was shown.
        assertFalse(fresh.screen().contains("Ad |"));
    }
}
