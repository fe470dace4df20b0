/*
 * Runs the home screen of a transit departures app: a map whose centre picks the place where
 * nearby stations and their next departures are looked up, shown both as map markers and as a
 * list. When the camera stops, onCameraIdle passes the centre to fetchDepartures, which either
 * asks the realtime web service through the Volley queue or runs DeparturesLoadTask against the
 * local transit database, and both paths end in showStations. A Handler reruns refreshTask every
 * minute while the activity is visible, using the shared fields lastLocation, departureDate,
 * stations, internetAvailable and onlineMode to pick a path. Around that core the activity handles
 * consent and ads, billing, saved home and work places, route planner hand-off and periodic
 * download of a new offline database.
 */
package com.drarenor.transitworld.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.drarenor.transitworld.main.activities.TransitDeparturesListActivity;
import com.drarenor.transitworld.main.activities.TransitStationsListActivity;
import com.drarenor.transitworld.netherlands.R;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import about.AboutDialog;
import adapter.StationsAdapter;
import adlistener.AdEventListener;
import admanager.AdManager;
import analytics.AnalyticsClient;
import place.PlaceItem;
import billing.BillingClientWrapper;
import billing.BillingUtils;
import billing.Purchase;
import billing.PurchaseListener;
import billing.SkuDetails;
import billing.SubscriptionClient;
import dialog.MaterialDialogBuilder;
import download.DownloadInfo;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import gtfs.TimeUtils;
import gtfs.TransitDatabase;
import gtfs.TransitQuery;
import helper.AppHelper;
import model.StationItem;
import nearby.NearbyResponse;
import saved.LocationInfo;
import saved.LocationType;
import saved.SavedObject;
import saved.SavedObjectList;
import promo.PromoDialogs;
import realtime.DateUtils;
import share.ShareDialog;
import storage.DatabaseAdapter;
import tasks.ArchiveUtils;
import tasks.GeocodeTask;
import timepicker.TimePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity is its own map-ready callback, location listener and listener for the MAX and
 * AppLovin ad views, so all of those callbacks land on the methods further down and share this
 * instance's fields.
 */
public class HomeActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener, MaxAdViewAdListener, MaxAdListener, AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdViewEventListener, AppLovinAdClickListener {

    public static List<String> cityNames = Arrays.asList("berlin", "cologne", "frankfurt", "leipzig", "hamburg", "munich", "stuttgart");
    /**
     * Set in onCreate and used both to build the offline-data download URL and to name the zip
     * file saved in the app's files directory.
     */
    public static String regionName;
    /**
     * Opened readable in onCreate from a DatabaseAdapter for the configured city id.
     */
    public static SQLiteDatabase database;
    /**
     * Offline transit database queried by DeparturesLoadTask; it is static, is closed and replaced
     * by a fresh instance after a downloaded update, and is closed in onDestroy.
     */
    public static TransitDatabase transitDb;
    /**
     * Saved places, loaded lazily through AppUtils.loadSavedObjects before any home or work
     * lookup; the set-place dialog writes the home or work entry here and saves the whole list
     * back.
     */
    public static SavedObjectList placesStore;
    /**
     * Filled in onCreate by splitting a comma-separated string resource; it starts as an empty
     * list until then.
     */
    public static List<String> holidays = new ArrayList<>();
    /**
     * Chosen in onCreate from the device's 24-hour setting: "HH:mm" shows 14:30, "hh:mm a" shows
     * 02:30 PM for the same time.
     */
    private static SimpleDateFormat timeFormat;
    /**
     * Null until onMapReady stores the map handed over by the fragment; showLocationOnMap and
     * moveCameraTo check for null before using it.
     */
    private static GoogleMap googleMap;
    /**
     * Set true by hideAds and by a successful purchase update, and reset to false by applyAdState
     * on each resume that finds no stored purchase flag.
     */
    private static boolean premiumPurchased = false;
    /**
     * Decides which billing client exists: true creates SubscriptionClient, false creates
     * BillingClientWrapper, so only one of the two fields is non-null. True also hides the
     * privacy-options entry.
     */
    private static boolean billingEnabled = false;
    /**
     * Place being edited in the set-place dialog: prefilled with the current street and city,
     * replaced when the user picks an autocomplete suggestion, and saved when Done is pressed.
     */
    private static LocationInfo selectedPlace;
    private static HashMap<String, String> cache;
    /**
     * Filled by reverseGeocode; currentAddress holds street and city joined by a line separator so
     * the location text shows them on two lines.
     */
    protected String currentAddress, streetName, cityName;
    private final String logTag = "HOME_ACTIVITY";
    /**
     * Shared by moveCameraTo and centerMapOnLocation so every programmatic camera move uses zoom
     * level 16 with a flat view.
     */
    private final int cameraTilt = 0, cameraZoom = 16;
    private Location defaultLocation;
    /**
     * True after onCreate and after each onResume; showStations zooms the camera to fit the
     * stations only while it is true and then clears it, so minute refreshes keep the user's own
     * zoom.
     */
    private boolean firstLoad;
    private DrawerLayout drawerLayout;
    private RelativeLayout drawerPane;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private Context context;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationInfo currentPlace;
    private String versionName;
    /**
     * Created in onCreate on the main thread; scheduleRefresh and cancelRefresh both check it for
     * null before posting or removing refreshTask.
     */
    private Handler refreshHandler;
    private TextView locationText, messageText, titleText;
    /**
     * Starts true and is cleared in onActivityResult; applyAdState sets up the ad listeners and
     * the banner bid only while it is still true.
     */
    private boolean firstResume = true;
    private MaxAdView bannerAdView;
    private MaxInterstitialAd interstitialAd;
    private AppLovinAdView appLovinAdView;
    /**
     * Shown when a banner fails and hidden when one displays, by the AdManager and ad view
     * callbacks below.
     */
    LinearLayout bannerFocusView;
    private RelativeLayout adContainer;
    /**
     * sessionCount is read once in onCreate after incrementing the stored counter and gates the
     * interstitial and the promo dialog; densityDpi sizes the station marker icon.
     */
    private int sessionCount, densityDpi;
    /**
     * Built on the first tap of the time panel and reused afterwards.
     */
    private TimePickerDialog.Builder timePicker;
    private String noResultsMessage;
    /**
     * Stays empty until the navigation drawer is first opened, when the menu is built from
     * CityMenuItem.
     */
    private ArrayList<CityMenuItem> menuItems = new ArrayList<>();
    private ImageView centerMarkerButton, goProButton, offlineButton;
    private Button goButton, searchButton;
    /**
     * Null means leave now: every query and date filter then uses the current time instead.
     */
    private Date departureDate;
    /**
     * Set when the user closes the location-disabled or permission dialog, which keeps both
     * dialogs from showing again until onStop clears it.
     */
    private boolean dialogDismissed = false;
    private ListView stationsListView;
    private SmoothProgressBar progressBar;
    private StationsAdapter stationsAdapter;
    /**
     * Last list passed to showStations; refreshTask refilters it by time instead of fetching again
     * after an online result.
     */
    private ArrayList<StationItem> stations;
    /**
     * Filled from a comma-separated string resource in onCreate and passed to every offline
     * station query.
     */
    List<String> alternateDates = new ArrayList<>();
    /**
     * Set false directly when there is no active network, otherwise set later by
     * InternetCheckTask; until that task finishes the previous value stays in place.
     */
    private boolean internetAvailable = true;
    /**
     * useCurrentLocation is cleared after a successful online response and set again after an
     * offline load, which makes refreshTask either refilter cached stations or run a full fetch.
     */
    private boolean onlineMode, useCurrentLocation = true;
    SubscriptionClient subscriptionClient;
    BillingClientWrapper billingClient;
    private String userId;
    private LocationRequest locationRequest;
    Gson gson = new Gson();
    /**
     * Latest device fix from the location callback; startRoutePlanner uses it as the start point
     * and reverseGeocode compares it with lastLocation.
     */
    private Location myLocation;
    /**
     * Position of the last station query; onCameraIdle compares new map centres against it, and it
     * must be non-null for offline loads.
     */
    private Location lastLocation;
    /**
     * Read from the package info in loadInstallTimes; lastUpdateTime triggers an offline data
     * refresh after an app update, firstInstallTime delays ads.
     */
    private Long lastUpdateTime;
    private Long firstInstallTime;
    List<Purchase> purchaseHistory;
    /**
     * Guards against requesting location updates twice; it is cleared only after
     * removeLocationUpdates completes.
     */
    private boolean locationRequested = false;
    /**
     * Queried from the active billing client in applyAdState; purchase buttons and the
     * about-dialog purchase listener only act when it is non-null.
     */
    SkuDetails purchasedSku;
    private ConsentInformation consentInfo;
    /**
     * Set in onCreate when the activity is launched with extras; the first camera idle then moves
     * the camera to pendingLatLng instead of fetching.
     */
    private boolean pendingLocationFetch = false;
    /**
     * centerLatLng tracks the map centre; it starts at the default location unless a launch
     * position is pending and is refreshed on every camera idle.
     */
    private LatLng pendingLatLng, centerLatLng;
    private RequestQueue requestQueue;
    /**
     * getAndSet lets initMobileAds run its body once even though it is called both right after the
     * consent request and again from the consent form callback.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    UiSettings mapUiSettings;
    /**
     * Keeps a second tap on the time panel from showing the picker twice; cleared when a date is
     * chosen or back dismisses the picker.
     */
    private boolean timePickerShown = false;
    // The Amazon interstitial bid is requested only once, later loads go straight to MAX
    private boolean loadAmazonInterstitial = true;
    // Refreshes departures every minute, online when possible, otherwise from the offline database
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Online path: while useCurrentLocation is true, as at start or after an offline load,
            // the departures around lastLocation are fetched again; after an online result only
            // the cached list is refiltered so no new request is sent.
            if (internetAvailable) {
                if (useCurrentLocation) {
                    fetchDepartures(lastLocation);
                } else {
                    if (stations != null && stations.size() > 0) {
                        // Drops departures earlier than the chosen time, or than now for leave
                        // now, so the list ages with the clock between fetches.
                        stations = DateUtils.filterStationsByDate(stations, departureDate == null ? new Date() : departureDate);
                        showStations(stations);
                    }
                }
            } else {
                // Without confirmed internet the offline database is queried again each minute.
                loadOfflineDepartures();
            }
            // The task reposts itself, giving one run every 60000 ms; cancelRefresh removes the
            // pending post, which ends the chain.
            refreshHandler.postDelayed(refreshTask, 60000);
        }
    };
    /**
     * Found in the layout by id in onCreate or created and added to the container; its view is
     * searched for the my-location button in centerMapOnLocation.
     */
    private SupportMapFragment mapFragment;

    /**
     * Centres the map on the given location once the map exists, otherwise only shows a toast.
     */
    private void showLocationOnMap(Location location) {

        AppUtils.logDebug(logTag, "Reaching map" + googleMap);
        if (googleMap != null) {
            // The blue my-location layer is enabled only with fine or coarse permission granted,
            // since the map call throws a SecurityException without either.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            centerMapOnLocation(location);
            return;
        }

        Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the route planner toward the saved work place, or asks the user to set one first when
     * none is stored.
     */
    private void onWorkButtonClick(View v) {

        if (placesStore == null) {
            placesStore = AppUtils.loadSavedObjects(context, gson);
        }

        LocationInfo location = AppUtils.findWorkLocation(placesStore);
        if (location != null) {
            startRoutePlanner(location);
        } else {
            showSetPlaceDialog(LocationType.WORK);
        }
    }

    /**
     * Same as the work button but for the saved home place.
     */
    private void onHomeButtonClick(View v) {

        if (placesStore == null) {
            placesStore = AppUtils.loadSavedObjects(context, gson);
        }

        LocationInfo location = AppUtils.findHomeLocation(placesStore);
        if (location != null) {
            startRoutePlanner(location);
        } else {
            showSetPlaceDialog(LocationType.HOME);
        }
    }

    /**
     * Two-step check: with no active network the flag drops to false at once; otherwise
     * InternetCheckTask probes a real request in the background and sets the flag when it
     * finishes.
     */
    private void checkInternetConnection() {
        if (isNetworkAvailable()) {
            new InternetCheckTask().execute();
        } else {
            internetAvailable = false;
        }
    }

    private void onDownloadMapClick(View view) {
        PlacesApi.logClick("Button");
        openTransitMaps();
    }

    /**
     * Requests new offline data when the database was last updated before the app's last update,
     * or more than seven days ago. Example: an update stored eight days ago passes the second test
     * even if the app was not updated since.
     */
    private void updateOfflineDataIfNeeded() {
        try {
            if (AppUtils.getLastDbUpdateTime(HomeActivity.this) < lastUpdateTime || AppUtils.getLastDbUpdateTime(HomeActivity.this) + (7L * 24 * 60 * 60 * 1000) < System.currentTimeMillis()) {
                // Sends the current database version so the server can decide whether a newer file
                // exists.
                downloadOfflineData(context, requestQueue, transitDb.getDbVersion());
            }
        } catch (Exception e) {
            AppUtils.logDebug("DownloaderJson", "Failed to update data due to some issue. " + e.getLocalizedMessage());
        }
    }

    /**
     * Stores the map in the static field and hooks camera-idle and marker clicks, which start all
     * station fetching and selection.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        AppUtils.logDebug(logTag, "OnMapReady");
        HomeActivity.googleMap = googleMap;
        googleMap.setOnCameraIdleListener(() -> onCameraIdle());

        HomeActivity.googleMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));
    }

    /**
     * Returns true only when Play services report success; a user-resolvable problem shows the
     * library's error dialog with request code 9000, any other problem finishes the activity, and
     * both return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                AppUtils.logDebug(logTag, "Not able to get play services. Finishing activity.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the picker on first use and shows it unless it is already on screen.
     */
    private void onTimeSetupClick(TextView tvTime, TextView tvDate, View separator, View view) {
        if (timePicker == null) {
            createTimePicker(tvTime, tvDate, separator);
        }
        if (!timePickerShown) {
            timePickerShown = true;
            timePicker.show();
        }
    }

    /**
     * Sends the map back to the configured default location and hides the button that offered it.
     */
    private void onGoButtonClick(View v) {
        showLocationOnMap(defaultLocation);
        goButton.setVisibility(View.GONE);
    }

    /**
     * Runs when the camera settles: it resolves the centre's address and fetches departures there
     * unless the centre is within 100 m of the last query. Example: a 80 m pan only updates the
     * address, a 150 m pan fetches again.
     */
    private void onCameraIdle() {

        centerLatLng = googleMap.getCameraPosition().target;

        AppUtils.logDebug("mCenterLatLong", "" + centerLatLng);

        try {
            // The provider name is left empty because only latitude and longitude are read from
            // this Location.
            Location centerLocation = new Location("");
            centerLocation.setLatitude(centerLatLng.latitude);
            centerLocation.setLongitude(centerLatLng.longitude);

            // Address lookup runs for every idle, even when the fetch below is skipped.
            reverseGeocode(centerLatLng);

            if (isNetworkAvailable()) {
                locationText.setText(R.string.getting_location_info);
            }

            AppUtils.logDebug("onMapReady", "Evaluating location for data at " + centerLocation);

            if (lastLocation == null) {
                // With no earlier query, a centre at latitude exactly 0 is taken as no position
                // and the no-results message is shown instead.
                if (centerLocation.getLatitude() == 0) {
                    messageText.setText(noResultsMessage);
                    return;
                }
            } else {
                if (lastLocation.distanceTo(centerLocation) <= 100) {
                    AppUtils.logDebug("OnMapReady", "Too close from last location: " + lastLocation.distanceTo(centerLocation));
                    return;
                }
            }

            // Stored before fetching so the next idle measures its 100 m distance from this point.
            lastLocation = centerLocation;

            AppUtils.logDebug("onMapReady", "Fetching Station Data at " + centerLocation);

            // For a launch position, the first idle moves the camera there and fires another idle,
            // which then fetches at the new centre if it is over 100 m away.
            if (pendingLocationFetch) {
                moveCameraTo(pendingLatLng);
                pendingLocationFetch = false;
            } else {
                fetchDepartures(lastLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The marker tag is the StationItem set in showStations, and its id selects that station in
     * the list; returning true consumes the click so the map's default marker handling does not
     * run.
     */
    private static boolean onMarkerClick(Marker marker) {
        PlacesApi.logMapEvent(-1, "MapMarkerClick");
        StationsAdapter.selectStation(((StationItem) marker.getTag()).getId());
        return true;
    }

    /**
     * Hides the keyboard, scrolls the text back to its start and replaces selectedPlace with the
     * picked suggestion; when the adapter returns null the prefilled place stays.
     */
    private void onPlaceSelected(AutoCompleteTextView editText, PlaceAutoCompleteAdapter autoCompleteAdapter, AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        editText.setSelection(0);

        PlaceItem place = autoCompleteAdapter.getItem(position);
        if (place != null) {
            // Suggestions carry name, address and coordinates but no place id, so the place id is
            // passed as null.
            selectedPlace = LocationInfo.create(place.getName(), place.getAddress(), null, place.getLatLng());
        }
    }

    private static void clearSearchText(AutoCompleteTextView editText, View view) {
        editText.setText("");
    }

    /**
     * Saves the place only when LocationInfo.isValid accepts it; the name is the localized Home or
     * Work label, not what was typed, and the dialog closes either way.
     */
    private void onSetPlaceDone(String infoName, LocationType locType, Dialog dialog, View view) {
        if (LocationInfo.isValid(selectedPlace)) {
            selectedPlace.setName(infoName);
            selectedPlace.setLocationType(locType);
            if (locType == LocationType.HOME) {
                placesStore.setHome(SavedObject.fromLocation(selectedPlace), true);
            } else {
                placesStore.setWork(SavedObject.fromLocation(selectedPlace), true);
            }
            // Persists the whole list so the new home or work entry survives restarts.
            AppUtils.saveSavedObjects(context, placesStore);
            PlacesApi.logSetPlaceSaved(locType);
        }
        dialog.dismiss();
    }

    /**
     * Does nothing while lastLocation is null, because DeparturesLoadTask reads its coordinates in
     * the background.
     */
    private void loadOfflineDepartures() {
        if (lastLocation != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The searching text and buttons are only changed while the message is visible, so an
            // already shown list is not covered.
            if (messageText.getVisibility() == View.VISIBLE) {
                messageText.setText(R.string.slideup_searching_departures_nearby);
                goButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            }
            // The offline suffix in the title tells the user these departures come from the local
            // database.
            titleText.setText(getString(R.string.title_activity_departures_list) + getString(R.string.offline));
            new DeparturesLoadTask().execute();
        }
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Picker changes before confirmation are ignored; only the final date matters.
     */
    private static void onPickerNoop(SingleDateAndTimePicker picker) {

    }

    /**
     * A non-null date becomes the departure time and is shown as time and date; null from the
     * leave-now button resets to current time and hides the date. Both refetch at lastLocation.
     */
    private void onDateSelected(TextView tvTime, TextView tvDate, View separator, Date date) {
        timePickerShown = false;
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            departureDate = date;
            // Uses the shared 12 or 24-hour format, so 14:30 shows as 14:30 or 02:30 PM.
            tvTime.setText(getTimeFormat().format(departureDate));

            tvDate.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            tvDate.setText(format.format(departureDate));
            fetchDepartures(lastLocation);
        } else {
            tvTime.setText(R.string.leave_now);
            tvDate.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            departureDate = null;
            fetchDepartures(lastLocation);
        }
    }

    private void openLocationSettings() {
        // The action string is the system screen for location sources, where the user can turn
        // location on.
        startActivitySafely(this, new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    /**
     * Clearing the flag only after removal completes lets the next onResume request updates again.
     */
    private void onLocationUpdatesRemoved(Task task) {
        locationRequested = false;
    }

    private void openMoreApps(String idHint) {
        AppHelper.openAppsPage(HomeActivity.this, "com.drarenor.transitworld.netherlands", idHint, null);
    }

    public static SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }

    /**
     * Reads a boolean stored under the billing user id; false when nothing is stored.
     */
    private boolean isPurchased() {
        SharedPreferences preferences = getSharedPreferences("ANASOLUTE_BILLING", Context.MODE_PRIVATE);
        return preferences.getBoolean(userId, false);
    }

    /**
     * Returns a listener only when the consent library requires privacy options and billing is
     * disabled; otherwise the about dialog gets null. Errors from the options form are dropped.
     */
    private View.OnClickListener createPrivacyOptionsListener() {
        return shouldShowPrivacyOptions()
                ? new View.OnClickListener() {
            private static void ignoreFormError(FormError e) {
            }

            @Override
            public void onClick(View view) {
                UserMessagingPlatform.showPrivacyOptionsForm(
                        HomeActivity.this,
                        formError -> ignoreFormError(formError));
            }
        }
                : null;
    }

    /**
     * The consent update runs asynchronously and may show a form through requestConsentForm;
     * canRequestAds is also checked at once so ads can start from an earlier session's consent
     * without waiting.
     */
    private void requestConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(this, params,
                () -> requestConsentForm(),
                error -> onConsentInfoFailed(error));
        if (consentInfo.canRequestAds()) {
            initMobileAds();
        }
    }

    private void requestConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                error -> onConsentFormDismissed(error));
    }

    /**
     * Logs any form error and still starts ads when consent now allows it; repeated calls to
     * initMobileAds are absorbed by adsInitialized.
     */
    private void onConsentFormDismissed(FormError error) {
        if (error != null) {
            Log.w(logTag, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }

        if (consentInfo.canRequestAds()) {
            initMobileAds();
        }
    }

    private void onConsentInfoFailed(FormError error) {
        Log.w(logTag, String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    /**
     * Called on every resume that shows ads: registers the Amazon ad library and initializes the
     * AppLovin SDK.
     */
    private void initBannerAd() {
        initAmazonAds();
        initAppLovinSdk();
    }

    /**
     * Builds the MAX banner at full width and the banner_height dimension on a transparent
     * background inside the ad container, and wires the AppLovin ad view from the layout, which is
     * loaded when the MAX banner fails. Called once from onCreate.
     */
    void setupBannerViews() {
        adContainer = findViewById(R.id.adViewContainer);
        bannerFocusView = findViewById(R.id.anasolute_bannerFocusView);
        bannerAdView = new MaxAdView(getString(R.string.applovin_banner_adId), this);
        bannerAdView.setListener(this);
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.banner_height);
        bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        bannerAdView.setBackgroundColor(getResources().getColor(R.color.transparent));
        adContainer.addView(bannerAdView);
        appLovinAdView = findViewById(R.id.ad_view);
        appLovinAdView.setAdLoadListener(this);
        appLovinAdView.setAdDisplayListener(this);
        appLovinAdView.setAdViewEventListener(this);
        appLovinAdView.setAdClickListener(this);
    }

    /**
     * Destroys any previous interstitial before creating a new one, so repeated resumes do not
     * leave several instances holding this listener.
     */
    void initInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_interstitial_adId), this);
        interstitialAd.setListener(this);
        loadInterstitialAd();
    }

    /**
     * The first load bids through the Amazon library and hands its response or error to MAX as a
     * local extra parameter; both callbacks then load through MAX. Later loads skip the bid.
     */
    void loadInterstitialAd() {
        if (loadAmazonInterstitial) {
            loadAmazonInterstitial = false;
            DTBAdRequest adLoader = new DTBAdRequest();
            adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(getString(R.string.amzn_interstitial_slot_uuid)));
            adLoader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.e("AdError", "Oops interstitial ad load has failed: " + adError.getMessage());
                    interstitialAd.setLocalExtraParameter("amazon_ad_error", adError);
                    interstitialAd.loadAd();
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    interstitialAd.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    interstitialAd.loadAd();
                }
            });
        } else {
            interstitialAd.loadAd();
        }
    }

    /**
     * Registers the Amazon ad library with MAX as mediation network, MRAID versions 1.0 to 3.0
     * under a custom policy, geolocation on, logging on and test mode off.
     */
    private void initAmazonAds() {
        AdRegistration.getInstance(getString(R.string.amzn_aps_app_id), this);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        AdRegistration.useGeoLocation(true);
        AdRegistration.enableLogging(true);
        AdRegistration.enableTesting(false);
    }

    /**
     * Passes an empty data-processing options array to the Facebook ad settings and selects MAX as
     * mediation provider before the SDK is initialized.
     */
    private void initAppLovinSdk() {
        AdSettings.setDataProcessingOptions(new String[] {});
        AppLovinSdk.getInstance(this).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinSdk.initializeSdk(this, configuration -> onAppLovinInitialized(configuration));
    }

    private void onAppLovinInitialized(AppLovinSdkConfiguration configuration) {
        Log.d(logTag, "AppLovin SDK Initialised");
    }

    /**
     * Configures AdManager and toggles the banner placeholder on load and failure; an "iap" ad
     * action starts the in-app purchase. Only set up on the first resume.
     */
    private void setupAdListeners() {
        final AdManager adManager = new AdManager(this);
        adManager.configure(true, true);
        adManager.setEventListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                bannerFocusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdTapped() {

            }

            @Override
            public void onAdFailed(String reason) {
                bannerFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAdAction(String action) {
                if (action.equals("iap")) {
                    startInAppPurchase();
                }
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Initializes the mobile ads SDK at most once for this activity instance.
     */
    private void initMobileAds() {
        // Check if already initialized.
        if (adsInitialized.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this);
    }

    /**
     * Builds a picker starting at now in 5-minute steps; the negative button carries the leave-now
     * label and onDateSelected treats a null date as leave now.
     */
    private void createTimePicker(TextView tvTime, TextView tvDate, View separator) {
        Date initialDate = new Date();
        timePicker = new TimePickerDialog.Builder(this)
                .setPrimaryColor(ContextCompat.getColor(this, R.color.time_picker_main_color))
                .setPositiveText(getString(R.string.ok))
                .setNegativeText(getString(R.string.leave_now))
                .setDefaultDate(initialDate)
                .setMinutesStep(5)
                .setOnPickerChanged(picker -> onPickerNoop(picker))
                .setTitle(getString(R.string.time_picker_leave))
                .setOnDateSelected(date -> onDateSelected(tvTime, tvDate, separator, date));
    }

    /**
     * Starts banner loading, beginning with a 320 by 50 Amazon bid.
     */
    private void initAdsRefresh() {
        loadAmazonBanner();
    }

    /**
     * Runs once, from the first resume that shows ads; either bid outcome ends in
     * bannerAdView.loadAd.
     */
    private void loadAmazonBanner() {
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(320,
                50,
                getString(R.string.amzn_banner_slot_uuid)));

        /*
         * This call sends ad request to amazon and loads the created ad request using the max adview object
         */
        adLoader.loadAd(new DTBAdCallback() {
            /*
             * if ad fails to fetch from amazon we send request to max for loading from supply side or max house ads
             */
            @Override
            public void onFailure(AdError adError) {
                Log.e("AdError", "Oops banner ad load has failed: " + adError.getMessage());
                bannerAdView.setLocalExtraParameter("amazon_ad_error", adError);
                bannerAdView.loadAd();
            }

            /*
             * if ad fetch is successful, we send request to max for loading from demand side
             */
            @Override
            public void onSuccess(final DTBAdResponse dtbAdResponse) {

                bannerAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                bannerAdView.loadAd();
            }
        });
    }

    /**
     * Reads the install and last update times once from package info; if the package is not found
     * both fall back to one fixed timestamp so later comparisons still have a value.
     */
    private void loadInstallTimes() {
        try {
            firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            lastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            firstInstallTime = 1707237153917L;
            lastUpdateTime = 1707237153917L;
            e.printStackTrace();
        }
    }

    /**
     * Resolves a name inside the app's private files directory, where the zip and unpacked
     * database are kept.
     */
    private static File getLocalFile(Context context, String name) {
        File rootDirectory = context.getFilesDir();
        return new File(rootDirectory, name);
    }

    private static void onOfflineDataError(VolleyError error) {
        AppUtils.logDebug("DownloaderJson", "" + "Failed to get result from server: " + error);
    }

    /**
     * Looks up an approximate position from the configured IP location service with a 5000 ms
     * timeout and no retries; used when the user declines location.
     */
    private void fetchIpLocation() {

        Location location = new Location("");
        Uri uri = Uri.parse(getString(R.string.ip_location_url));
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, uri.toString(), null, response -> onIpLocationResponse(location, response), error -> onIpLocationError(error));
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        requestQueue.add(req);
    }

    /**
     * Uses lat and lon from the response, or the configured default coordinates when either field
     * is missing or cannot be read, then centres the map on the result.
     */
    private void onIpLocationResponse(Location location, JSONObject response) {
        try {
            if (response.has("lat") && response.has("lon")) {
                location.setLatitude(response.getDouble("lat"));
                location.setLongitude(response.getDouble("lon"));
            } else {
                location.setLatitude(Double.parseDouble(getString(R.string.lat)));
                location.setLongitude(Double.parseDouble(getString(R.string.lng)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            location.setLatitude(Double.parseDouble(getString(R.string.lat)));
            location.setLongitude(Double.parseDouble(getString(R.string.lng)));
        }
        showLocationOnMap(location);
        AppUtils.logDebug(logTag, "Approx Location: " + location.toString());
    }

    /**
     * On a network error the map goes to the default location so the screen is not left without a
     * position.
     */
    private void onIpLocationError(VolleyError error) {
        AppUtils.logDebug("getNetworkLocation", "Failed to get result from server: " + error);
        showLocationOnMap(defaultLocation);
    }

    /**
     * Asks the downloader endpoint, with region and current database version, whether new data
     * exists; 5000 ms timeout and no retries.
     */
    private void downloadOfflineData(Context context, RequestQueue queue, int lastDbVersion) {
        String url = AppUtils.buildUrl(context.getString(R.string.aws_gtfs_downloader), regionName, lastDbVersion);

        AppUtils.logDebug("DownloaderJson", url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> onDownloadInfoReceived(context, response), error -> onOfflineDataError(error));
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        queue.add(req);
    }

    /**
     * Parses the reply into DownloadInfo and starts a download only when it carries a non-empty
     * URL.
     */
    private void onDownloadInfoReceived(Context context, JSONObject result) {

        AppUtils.logDebug("DownloaderJson", result.toString());

        DownloadInfo info = gson.fromJson(result.toString(), DownloadInfo.class);

        System.out.println(info);

        if (info.getUrl() != null && !info.getUrl().isEmpty()) {
            startOfflineDownload(info, context);
        }
    }

    /**
     * Downloads the region zip with a four-thread download manager into the files directory. On
     * completion it unpacks, runs AppUtils.xorFileHeader on the database file, reopens transitDb,
     * records the update time and releases the manager; on failure it only releases, and the next
     * start tries again.
     */
    private void startOfflineDownload(DownloadInfo info, Context context) {
        ThinDownloadManager downloadManager = new ThinDownloadManager(4);
        Uri downloadUri = Uri.parse(info.getUrl());
        File zipFile = getLocalFile(context, regionName + ".zip");
        Uri destinationUri = Uri.parse(zipFile.getAbsolutePath());
        downloadManager.add(new DownloadRequest(downloadUri)
                .addCustomHeader("Auth-Token", "YourTokenApiKey")
                .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        AppUtils.logDebug("DownloaderJson", "Updated offline DB");
                        // Order matters: the file must be unpacked before its header is processed,
                        // and the old database is closed before a new one opens the replaced file.
                        ArchiveUtils.unzip(HomeActivity.this.context, zipFile);
                        AppUtils.xorFileHeader(HomeActivity.this.context.getString(R.string.validator),
                                getLocalFile(HomeActivity.this.context, ".gtfs.db"));
                        transitDb.close();
                        transitDb = new TransitDatabase(HomeActivity.this.context);
                        // Recording the time resets the seven-day check in
                        // updateOfflineDataIfNeeded.
                        AppUtils.setLastDbUpdateTime(HomeActivity.this.context, System.currentTimeMillis());
                        Toast.makeText(HomeActivity.this.context, "Updated offline data.", Toast.LENGTH_SHORT).show();
                        downloadManager.release();
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                        AppUtils.logDebug("DownloaderJson", "Failed to update. Will try again later.");
                        downloadManager.release();
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                        AppUtils.logDebug("DownloaderJson", "Download status: " + downloadedBytes + "/" + totalBytes + " (" + progress + "%)");
                    }
                }));
    }

    /**
     * Builds the realtime URL from the base address, the location and the chosen or current time,
     * with a 5000 ms timeout and no retries.
     */
    private void fetchNearbyStations(Location currentLocation) {
        String url = DateUtils.buildRealtimeUrl(getString(R.string.aws_base_url), currentLocation.getLatitude(), currentLocation.getLongitude(), departureDate == null ? new Date() : departureDate);

        AppUtils.logDebug("getNearbyStationInfo", "Real time URI: " + url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> onNearbyStationsResponse(currentLocation, response), error -> onNearbyStationsError(error));
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        // fetchDepartures cancels this request by its tag when it asks again
        req.setTag(this);
        requestQueue.add(req);
    }

    /**
     * Any network error shows a toast and falls back to the offline database.
     */
    private void onNearbyStationsError(VolleyError error) {
        AppUtils.logDebug("getNearbyStationInfo", "Volley Error: " + error.getMessage());
        Toast.makeText(context, getString(R.string.toast_displaying_offline_data), Toast.LENGTH_SHORT).show();
        loadOfflineDepartures();
    }

    /**
     * Moves without animation and does nothing until the map is ready; the move fires a camera
     * idle, which fetches departures at the new centre.
     */
    private void moveCameraTo(LatLng latLngOfMarker) {

        CameraPosition newPosition = new CameraPosition.Builder()
                .target(latLngOfMarker)
                .zoom(cameraZoom)
                .tilt(cameraTilt)
                .build();
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        }
    }

    /**
     * Resets map type and gestures on every call, allowing scroll and zoom but no tilt, rotation,
     * compass or zoom buttons, then moves the camera and resolves the address of the new centre.
     */
    private void centerMapOnLocation(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(cameraZoom)
                .tilt(cameraTilt)
                .build();
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mapUiSettings = googleMap.getUiSettings();
        mapUiSettings.setMyLocationButtonEnabled(true);
        mapUiSettings.setScrollGesturesEnabled(true);
        mapUiSettings.setZoomGesturesEnabled(true);
        mapUiSettings.setTiltGesturesEnabled(false);
        mapUiSettings.setRotateGesturesEnabled(false);
        mapUiSettings.setCompassEnabled(false);
        mapUiSettings.setZoomControlsEnabled(false);

        // Moves the my-location button to the bottom left, above the Google watermark
        View mapView = mapFragment.getView();
        if (mapView != null && mapView.findViewWithTag("GoogleMapMyLocationButton") != null
                && mapView.findViewWithTag("GoogleWatermark") != null) {
            View locationButton = mapView.findViewWithTag("GoogleMapMyLocationButton");
            View watermark = mapView.findViewWithTag("GoogleWatermark");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // A value of 0 removes a rule, so every right and end anchor is cleared, covering
            // left-to-right and right-to-left layouts, before anchoring the button to the bottom
            // left.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_END, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The left margin matches the watermark's left offset and the bottom margin adds that
            // offset to the watermark's height. Example: a watermark 12 px from the left and 30 px
            // high gives margins of 12 and 42 px.
            layoutParams.setMargins(watermark.getLeft(), 0, 0, watermark.getHeight() + watermark.getLeft());
        }
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        reverseGeocode(latLng);
    }

    /**
     * Builds a box centred on the map centre that still holds all stations, then animates to it
     * with 5 px padding. Falls back to lastLocation when no centre is known.
     */
    private void zoomToBounds(LatLngBounds bounds) {
        if (centerLatLng == null) {
            centerLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        // Keeps the map centred while making every station visible
        double latDelta = Math.max(Math.abs(bounds.southwest.latitude - centerLatLng.latitude),
                Math.abs(bounds.northeast.latitude - centerLatLng.latitude));
        double lngDelta = Math.max(Math.abs(bounds.southwest.longitude - centerLatLng.longitude),
                Math.abs(bounds.northeast.longitude - centerLatLng.longitude));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(centerLatLng);
        builder.include(new LatLng(centerLatLng.latitude + latDelta, centerLatLng.longitude + lngDelta));
        builder.include(new LatLng(centerLatLng.latitude - latDelta, centerLatLng.longitude - lngDelta));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 5));
    }

    /**
     * Draws the drawable into a bitmap sized from the screen density, one eighth of the dpi wide
     * and 1.35 times that high. Example: 480 dpi gives 60 by 81 px.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        int width = densityDpi / 8;
        int height = (int) (width * 1.35);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Does nothing without a queried SKU; otherwise it buys through the subscription client when
     * billing is enabled and through the in-app flow otherwise.
     */
    private void startInAppPurchase() {

        AnalyticsClient.getInstance().logEvent("IAP_Started");
        if (purchasedSku != null) {
            if (billingEnabled) {
                subscriptionClient.purchaseSubscription(userId);
            } else {
                billingClient.launchPurchaseFlow(HomeActivity.this, "inapp", userId);
            }
        }
    }

    /**
     * Picks one of four flows: with billing enabled a known SKU opens the subscription flow and no
     * SKU falls back to purchaseSubscription; without billing a known SKU is bought directly and
     * no SKU opens the in-app flow.
     */
    private void startPurchaseFlow() {
        AnalyticsClient.getInstance().logEvent("IAP_Started");
        if (billingEnabled) {
            if (purchasedSku != null) {
                subscriptionClient.launchSubscriptionFlow(this, purchasedSku);
            } else {
                subscriptionClient.purchaseSubscription(userId);
            }
        } else {
            if (purchasedSku != null) {
                billingClient.purchase(this, purchasedSku);
            } else {
                billingClient.launchPurchaseFlow(this, "inapp", userId);
            }
        }
    }

    /**
     * Gives the about dialog a purchase listener only when the user is not premium and a SKU is
     * known; null otherwise.
     */
    private View.OnClickListener createPurchaseClickListener() {
        if (!premiumPurchased && purchasedSku != null) {
            return view -> onPurchaseClick(view);

        } else {
            return null;
        }
    }

    private void onPurchaseClick(View v) {
        startInAppPurchase();
    }

    /**
     * Builds the callback passed to whichever billing client onCreate creates.
     */
    public PurchaseListener createPurchaseListener() {

        return new PurchaseListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                Log.d(logTag, "onPurchasesUpdated: " + responseCode);
                // Codes 0 and 7 with a non-null purchase list count as premium and hide ads; any
                // other code, or a null list, clears the premium flag.
                if ((responseCode == 0 || responseCode == 7) && purchases != null) {
                    AnalyticsClient.getInstance().logEvent("IAP_Purchased");
                    hideAds();
                    premiumPurchased = true;
                } else {
                    premiumPurchased = false;
                }
            }

            @Override
            public void onPurchaseHistoryResponse(List<Purchase> purchaseHistory) {
                // The stored purchase flag decides whether ads are hidden here; the history itself
                // is only kept and logged.
                if (isPurchased()) {
                    hideAds();
                }

                HomeActivity.this.purchaseHistory = purchaseHistory;

                if (purchaseHistory != null) {

                    for (Purchase purchase : purchaseHistory) {
                        Log.d(logTag, "onPurchaseHistoryResponse: " + purchase.getSku());
                    }

                }

            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetails) {
                Log.d(logTag, "onSkuQueryResponse: " + skuDetails.toString());
            }
        };
    }

    /**
     * Reads consentInfo, which requestConsentInfo in onCreate sets before any about dialog can
     * open.
     */
    public boolean shouldShowPrivacyOptions() {
        return (consentInfo.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) && !billingEnabled;
    }

    /**
     * Needs a network connection, otherwise the internet dialog is shown. With location enabled
     * and a fix, the start is the device position labelled as your location; otherwise the map
     * centre, named by its current address. Missing destination parts become empty strings.
     */
    private void startRoutePlanner(LocationInfo placeInfo) {
        PlacesApi.logRoutePlanner();

        if (isNetworkAvailable()) {
            String startLabel, destinationLabel;
            String startAddress, startLat, startLon;
            String destAddress, destLat, destLng, destPlaceId;
            if (AppUtils.isLocationEnabled(context) && myLocation != null) {
                startLabel = getString(R.string.your_location);
                startAddress = currentAddress;
                startLat = "" + myLocation.getLatitude();
                startLon = "" + myLocation.getLongitude();

                // This branch keeps a destination only when LocationInfo.isValid accepts it, while
                // the map-centre branch below accepts any non-null place.
                if (LocationInfo.isValid(placeInfo)) {
                    destinationLabel = placeInfo.getName();
                    destAddress = placeInfo.getAddress();

                    if (placeInfo.getLatLng() != null) {
                        destLat = "" + placeInfo.getLatLng().latitude;
                        destLng = "" + placeInfo.getLatLng().longitude;
                    } else {
                        destLat = "";
                        destLng = "";
                    }

                    if (placeInfo.getPlaceId() != null) {
                        destPlaceId = placeInfo.getPlaceId();
                    } else {
                        destPlaceId = "";
                    }

                } else {
                    destinationLabel = "";
                    destAddress = "";
                    destLat = "";
                    destLng = "";
                    destPlaceId = "";
                }

                launchRoutePlanner(startLabel, startAddress, startLat, startLon, "", destinationLabel, destAddress, destLat, destLng, destPlaceId, true);
            } else {
                startAddress = currentAddress;
                startLat = "" + centerLatLng.latitude;
                startLon = "" + centerLatLng.longitude;

                if (placeInfo != null) {
                    destinationLabel = placeInfo.getName();
                    destAddress = placeInfo.getAddress();

                    if (placeInfo.getLatLng() != null) {
                        destLat = "" + placeInfo.getLatLng().latitude;
                        destLng = "" + placeInfo.getLatLng().longitude;
                    } else {
                        destLat = "";
                        destLng = "";
                    }

                    if (placeInfo.getPlaceId() != null) {
                        destPlaceId = placeInfo.getPlaceId();
                    } else {
                        destPlaceId = "";
                    }
                } else {
                    destinationLabel = "";
                    destAddress = "";
                    destLat = "";
                    destLng = "";
                    destPlaceId = "";
                }

                launchRoutePlanner(startAddress, startAddress, startLat, startLon, "", destinationLabel, destAddress, destLat, destLng, destPlaceId, false);
            }
        } else {
            showInternetRequiredDialog();
        }
    }

    /**
     * Packs every start and destination field into extras and opens the route planner with request
     * code 1405, whose result triggers the share dialog in onActivityResult.
     */
    public void launchRoutePlanner(String startPlaceName, String startPlaceAddress, String startPlaceLat, String startPlaceLng,
                                   String startPlaceId, String destinationPlaceName, String destinationAddress,
                                   String destinationPlaceLat, String destinationPlaceLng, String destinationPlaceId,
                                   Boolean isMyLocationAvailable) {
        Bundle bundle = new Bundle();
        bundle.putString("startPlaceName", startPlaceName);
        bundle.putString("startPlaceAddress", startPlaceAddress);
        bundle.putString("startPlaceLat", startPlaceLat);
        bundle.putString("startPlaceLng", startPlaceLng);
        bundle.putString("startPlaceId", startPlaceId);
        bundle.putString("destinationPlaceName", destinationPlaceName);
        bundle.putString("destinationAddress", destinationAddress);
        bundle.putString("destinationPlaceLat", destinationPlaceLat);
        bundle.putString("destinationPlaceLng", destinationPlaceLng);
        bundle.putString("destinationPlaceId", destinationPlaceId);
        bundle.putBoolean("isMyLocationAvailable", isMyLocationAvailable);
        Intent intent = new Intent(this, RoutePlannerActivity.class);
        intent.putExtras(bundle);
        startActivityForResultSafely(this, intent, 1405);
    }

    /**
     * Needs a network connection because suggestions come through the request queue. Suggestions
     * start after four characters and are biased toward the map centre or the default coordinates.
     * The current street and city prefill selectedPlace, so Done without picking saves the current
     * map address.
     */
    public void showSetPlaceDialog(LocationType locType) {
        if (!isNetworkAvailable()) {
            showInternetRequiredDialog();
            return;
        }
        PlacesApi.logSetPlaceDialog(locType);
        View dialogView = View.inflate(context, R.layout.set_home_dialog, null);
        TextView dialogTitle = dialogView.findViewById(R.id.dialogName);
        String placeName;
        if (locType == LocationType.HOME) {
            dialogTitle.setText(getString(R.string.set_home_address));
            placeName = getString(R.string.home);
        } else {
            dialogTitle.setText(getString(R.string.set_work_address));
            placeName = getString(R.string.work);
        }
        AutoCompleteTextView placeTextView = dialogView.findViewById(R.id.homeLocationTextView);
        placeTextView.setThreshold(4);
        LatLng biasLatLng = centerLatLng;
        if (biasLatLng == null) {
            String latString = getString(R.string.lat);
            String lngString = getString(R.string.lng);
            biasLatLng = new LatLng(Double.parseDouble(latString), Double.parseDouble(lngString));
        }
        PlaceAutoCompleteAdapter autoCompleteAdapter = new PlaceAutoCompleteAdapter(context, R.layout.custom_autocomplete_item, biasLatLng, requestQueue);
        placeTextView.setAdapter(autoCompleteAdapter);
        selectedPlace = LocationInfo.create(streetName, cityName, "", centerLatLng);
        placeTextView.setText(currentAddress);
        placeTextView.setOnItemClickListener((parent, view, position, id) -> onPlaceSelected(placeTextView, autoCompleteAdapter, parent, view, position, id));
        dialogView.findViewById(R.id.clearButton).setOnClickListener(view -> clearSearchText(placeTextView, view));
        ImageView closeButton = dialogView.findViewById(R.id.closeButton);
        Button doneButton = dialogView.findViewById(R.id.doneButton);
        doneButton.setBackgroundResource(R.drawable.blue_button_background);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        doneButton.setOnClickListener(view -> onSetPlaceDone(placeName, locType, dialog, view));
        closeButton.setOnClickListener(view -> dismissDialog(dialog, view));
        // Pins the dialog window to the top-left corner so the suggestion dropdown has room below
        // the field.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.TOP | Gravity.LEFT;
        attributes.x = 0;
        attributes.y = 0;
        dialog.getWindow().setAttributes(attributes);
        // The dialog is shown only while the activity is not finishing, since a window cannot
        // attach to a finishing activity.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
        placeTextView.dismissDropDown();
    }

    /**
     * Marks the user premium and hides the banner area and the go-pro button; the flag lasts until
     * the next applyAdState.
     */
    public void hideAds() {
        premiumPurchased = true;
        adContainer.setVisibility(View.GONE);
        goProButton.setVisibility(View.GONE);
    }

    /**
     * Without fine-location permission it shows the dialog that leads to app settings instead of
     * requesting updates. Callbacks arrive on the calling thread's looper, the main thread when
     * called from onResume.
     */
    private void startLocationUpdates() {
        if (!locationRequested) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            } else {
                locationRequested = true;
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }
    }

    /**
     * Skips removal when no request is active; the flag is cleared only when removal completes.
     */
    private void stopLocationUpdates() {
        if (!locationRequested) {
            Log.d(logTag, "stopLocationUpdates: updates never requested, no-op.");
            return;
        }
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, task -> onLocationUpdatesRemoved(task));
    }

    /**
     * Cancels first so repeated resumes keep a single chain; the first run comes one minute after
     * the resume.
     */
    private void scheduleRefresh() {
        cancelRefresh();
        if (refreshHandler != null) {
            refreshHandler.postDelayed(refreshTask, 60000);
        }
    }

    public void onPurchaseButtonClicked(View view) {
        Log.d("BILLING_TEST", "Purchase button clicked.");
        startPurchaseFlow();
    }

    /**
     * Each location result stores the latest fix and recentres the map on it.
     */
    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                myLocation = locationResult.getLastLocation();
                showLocationOnMap(myLocation);
                AppUtils.logDebug(logTag, "LocationCallback: " + locationResult.toString());
            }
        };
    }

    /**
     * Listener path for single fixes: keeps the new fix when it is non-null and centres the map on
     * it; errors are printed and ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (location != null) {
                myLocation = location;
            }
            AppUtils.logDebug("Home My Location:", myLocation.getLatitude() + ", " + myLocation.getLongitude());
            showLocationOnMap(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Launch extras lat and lon become both the first query position and the pending camera
        // target.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            double lat = bundle.getDouble("lat");
            double lng = bundle.getDouble("lon");
            lastLocation = new Location("");
            lastLocation.setLatitude(lat);
            lastLocation.setLongitude(lng);
            pendingLatLng = new LatLng(lat, lng);
            pendingLocationFetch = true;
        }

        context = HomeActivity.this;

        regionName = "netherlands";
        loadInstallTimes();
        firstLoad = true;
        // The request queue and transitDb must exist before updateOfflineDataIfNeeded, which reads
        // the database version and queues the request.
        requestQueue = Volley.newRequestQueue(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationCallback();
        transitDb = new TransitDatabase(context);
        cache = new HashMap<>();
        updateOfflineDataIfNeeded();
        AppUtils.ensureFirebaseToken(this);
        timeFormat = android.text.format.DateFormat.is24HourFormat(context) ? new SimpleDateFormat("HH:mm", Locale.getDefault()) : new SimpleDateFormat("hh:mm a", Locale.getDefault());

        String cityId = getString(R.string.city_id);
        // onlineMode holds the value stored by AppUtils.setOnlineMode. True means fetchDepartures
        // may use the network. The toggle below flips it and stores it again.
        onlineMode = AppUtils.isOnlineMode(this);
        // The database is opened for the city id from resources.
        database = new DatabaseAdapter(this, cityId).getReadableDatabase();

        // Making sure that the security provider is up to date
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date, disabled, etc.
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Provider.
            e.printStackTrace();
        }

        AnalyticsClient.getInstance()
                .initialize(this, getString(R.string.amplitude_app_key))
                .attachApplication(getApplication());
        AnalyticsClient.getInstance().setTrackingEnabled(true);
        PlacesApi.setCityId(cityId);

        // Starts the connectivity probe early so internetAvailable is settled before most fetches
        // run.
        checkInternetConnection();

        billingEnabled = AppHelper.isBillingEnabled(context);

        userId = BillingUtils.getUserId(HomeActivity.this);

        // Only one billing client is created, chosen by billingEnabled; the other field stays
        // null.
        if (billingEnabled) {
            subscriptionClient = new SubscriptionClient(context, Collections.singletonList(userId), createPurchaseListener());
            subscriptionClient.startConnection();
        } else {
            billingClient = new BillingClientWrapper(HomeActivity.this, userId, createPurchaseListener());
        }

        // Increments the stored counter and then reads it back, so this session's number gates
        // promos and interstitials.
        AppUtils.incrementSessionCount(context);
        sessionCount = AppUtils.getSessionCount(context);
        // Balanced-power updates every 60 s, at most every 30 s, and only after 100 m of movement.
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(60000)
                .setSmallestDisplacement(100)
                .setFastestInterval(30000);

        String latString = getString(R.string.lat);
        String lngString = getString(R.string.lng);

        // The default position comes from the lat and lng string resources and is used when no
        // device or IP position is available.
        defaultLocation = new Location("");
        defaultLocation.setLatitude(Double.parseDouble(latString));
        defaultLocation.setLongitude(Double.parseDouble(lngString));

        // Without a launch position, the map centre starts at the default location so the station
        // list and set-place dialog have a centre.
        if (!pendingLocationFetch) {
            centerLatLng = new LatLng(defaultLocation.getLatitude(), defaultLocation.getLongitude());
        }

        // Both lists come from comma-separated resources; Arrays.asList gives fixed-size lists.
        holidays = Arrays.asList(getString(R.string.holidays).split(","));
        alternateDates = Arrays.asList(getString(R.string.alternateDates).split(","));
        // The layout must be set before any findViewById below; requestConsentInfo follows so ads
        // start once consent allows.
        setContentView(R.layout.activity_maps);

        requestConsentInfo();

        titleText = findViewById(R.id.drawerName);
        goProButton = findViewById(R.id.goProButton);
        goProButton.setOnClickListener(view -> onGoProClick(view));
        ImageView homeButton = findViewById(R.id.homeButton);
        offlineButton = findViewById(R.id.offlineButton);
        // The button icon and title reflect the stored online or offline mode before any data
        // loads.
        if (onlineMode) {
            offlineButton.setImageResource(R.drawable.online_icon);
            titleText.setText(getString(R.string.title_activity_departures_list));
        } else {
            offlineButton.setImageResource(R.drawable.offline_icon);
            titleText.setText(getString(R.string.title_activity_departures_list) + getString(R.string.offline));
        }
        offlineButton.setOnClickListener(view -> onOfflineToggleClick(view));
        homeButton.setOnClickListener(view -> onHomeButtonClick(view));
        findViewById(R.id.workButton).setOnClickListener(view -> onWorkButtonClick(view));
        findViewById(R.id.downloadMapButton).setOnClickListener(view -> onDownloadMapClick(view));

        // Screen density sizes the station marker icons built in getMarkerIconFromDrawable.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;

        noResultsMessage = getString(R.string.no_results) + "\n" + getString(R.string.move_map_around);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // configuring DrawerLayout to use as navigation Drawer
        drawerLayout = findViewById(R.id.drawerLayout);
        // The drawer toggle builds its menu on the first open and refreshes the options menu on
        // each open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.ok, R.string.close) {
            /** Called when a drawer is opened; builds the menu on first use. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // The menu is built only once; the premium flag at that moment decides which
                // entries appear.
                if (menuItems.size() == 0) {
                    TextView appVersionName = findViewById(R.id.versionName);
                    versionName = "V 3.38-55";
                    appVersionName.setText(versionName);

                    menuItems = CityMenuItem.getCityMenus(premiumPurchased);
                    drawerPane = findViewById(R.id.drawerPane);
                    drawerList = findViewById(R.id.navList);

                    DrawerAdapter adapter = new DrawerAdapter(context, menuItems);
                    drawerList.setAdapter(adapter);

                    drawerList.setOnItemClickListener(((parent, view, position, id) -> onDrawerItemSelected(position)));
                }

                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                AppUtils.logDebug(logTag, "onDrawerClosed: " + getTitle());
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(drawerToggle);

        // Reuses a map fragment from the layout when present, otherwise adds one to the container.
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.mapFragmentContainer, mapFragment, "map");
            ft.commit();
            // Running pending transactions attaches the new fragment before getMapAsync is called
            // on it below.
            fm.executePendingTransactions();
        }
        locationText = findViewById(R.id.locationMarkertext);
        centerMarkerButton = findViewById(R.id.centerMarkerGetDirection);
        messageText = findViewById(R.id.dataMessageText);
        centerMarkerButton.setOnClickListener(view -> onCenterMarkerClick(view));

        LinearLayout timeSetupPanel = findViewById(R.id.timeSetupView);
        TextView timeTextView = findViewById(R.id.departureTimeText);
        TextView dateTextView = findViewById(R.id.departureDateText);
        View dateTimeSeparator = findViewById(R.id.dateTimeSeparator);
        timeSetupPanel.setOnClickListener((view) -> onTimeSetupClick(timeTextView, dateTextView, dateTimeSeparator, view));
        goButton = findViewById(R.id.goButton);
        goButton.setBackgroundResource(R.drawable.blue_button_background);
        goButton.setOnClickListener(view -> onGoButtonClick(view));
        searchButton = findViewById(R.id.transitSearchButton);
        searchButton.setBackgroundResource(R.drawable.blue_button_background);
        // Without a network the screen offers the station search at once, since no nearby fetch
        // can run.
        if (!isNetworkAvailable()) {
            messageText.setText(R.string.no_location_search_stations);
            searchButton.setVisibility(View.VISIBLE);
        }
        searchButton.setOnClickListener(view -> onSearchClick(view));
        progressBar = findViewById(R.id.progressBar);
        stationsListView = findViewById(R.id.lvExp);

        // The map arrives asynchronously in onMapReady, and the first camera idle after it starts
        // the first fetch.
        mapFragment.getMapAsync(this);

        findViewById(R.id.reloadButton).setOnClickListener(view -> onReloadClick(view));

        // Location settings are checked only when Play services are present, since the location
        // features rely on them.
        if (!checkPlayServices()) {
            Toast.makeText(context, "Google Play Services not available on this device", Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isLocationEnabled(context)) {
            showLocationDisabledDialog();
        }

        // Created here so onPostResume, which always follows onCreate, can schedule refreshTask.
        refreshHandler = new Handler();

        setupBannerViews();

        // Setting up the banner views here means they exist before onResume and applyAdState use
        // the ad container.
        AppUtils.showDisclaimer(HomeActivity.this);
    }

    /**
     * Runs the action for the tapped drawer entry and then closes the drawer; the privacy entry
     * matches no action, so it only closes the drawer.
     */
    private void onDrawerItemSelected(int position) {
        CityMenuItem menuItem = menuItems.get(position);
        drawerList.setItemChecked(position, true);
        if (menuItem == CityMenuItem.MENU_ABOUT) {
            onAboutClick();
        } else if (menuItem == CityMenuItem.MENU_STATIONS) {
            openStationsList();
        } else if (menuItem == CityMenuItem.MENU_GO_PREMIUM) {
            startPurchaseFlow();
        } else if (menuItem == CityMenuItem.MENU_TARIFF) {
            openTariffPlans();
        } else if (menuItem == CityMenuItem.MENU_DEPARTURES) {
            openDeparturesList();
        } else if (menuItem == CityMenuItem.MENU_CLEAR_HISTORY) {
            AppUtils.clearHistory(context);
        } else if (menuItem == CityMenuItem.MENU_TRANSIT_MAPS) {
            PlacesApi.logClick("Menu");
            openTransitMaps();
        } else if (menuItem == CityMenuItem.MENU_FEEDBACK) {
            AppUtils.showFeedbackDialog(context);
        } else if (menuItem != CityMenuItem.MENU_PRIVACY) {
            if (menuItem == CityMenuItem.MENU_RATE_US) {
                openPlayStore();
            } else if (menuItem == CityMenuItem.MENU_EXPLORE_MORE) {
                openMoreApps("TransitApps");
            } else if (menuItem == CityMenuItem.MENU_BREAK) {
                showPromoDialog();
            }
        }
        drawerLayout.closeDrawer(drawerPane);
    }

    /**
     * Tries the store app's market URI first and falls back to the web page when no activity
     * handles it.
     */
    private void openPlayStore() {
        String packageName = context.getPackageName();
        try {
            startActivitySafely(this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                startActivitySafely(this, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                AppUtils.logDebug(logTag, "Not able to open store intent!" + e.getMessage());
            } catch (Exception ignored) {
            }
        }
    }

    private void onSearchClick(View view) {
        openStationsList();
    }

    private void onReloadClick(View view) {
        fetchDepartures(lastLocation);
    }

    private void onGoProClick(View v) {
        startPurchaseFlow();
    }

    /**
     * Flips and stores the online mode, updates icon and title, then refetches at once so the list
     * matches the new mode.
     */
    private void onOfflineToggleClick(View view) {
        if (onlineMode) {
            AnalyticsClient.getInstance().logEvent("OnGoingOfflineMode");
            onlineMode = false;
            AppUtils.setOnlineMode(context, false);
            offlineButton.setImageResource(R.drawable.offline_icon);
            titleText.setText(getString(R.string.title_activity_departures_list) + getString(R.string.offline));
        } else {
            AnalyticsClient.getInstance().logEvent("OnGoingOnlineMode");
            onlineMode = true;
            AppUtils.setOnlineMode(context, true);
            offlineButton.setImageResource(R.drawable.online_icon);
            titleText.setText(getString(R.string.title_activity_departures_list));
        }
        fetchDepartures(lastLocation);
    }

    /**
     * Single entry point for loading departures; every caller passes lastLocation or the current
     * centre.
     */
    private void fetchDepartures(Location location) {
        // Cancels any nearby request still in flight, since they carry this tag, so an older
        // response cannot replace newer results.
        requestQueue.cancelAll(this);
        // The network path needs a position, a passed reachability check, an active connection and
        // onlineMode set to true. Anything else, including a null location, goes to the offline
        // database.
        if (location != null && internetAvailable && isNetworkAvailable() && onlineMode) {
            progressBar.setVisibility(View.VISIBLE);
            if (messageText.getVisibility() == View.VISIBLE) {
                messageText.setText(R.string.slideup_searching_departures_nearby);
            }
            fetchNearbyStations(location);
        } else {
            loadOfflineDepartures();
        }
    }

    private void onShareOptionSelected(String text) {
        PlacesApi.logShare(context, text);
    }

    /**
     * Clearing firstResume keeps the next resume from setting up ad listeners and the banner bid
     * again.
     */
    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        firstResume = false;
        locationRequested = true;

        // Code 1979 comes from the station and departures lists. Offline, the returned position
        // and address are used directly for an offline load; online, the camera moves there and
        // the resulting camera idle fetches.
        if (requestCode == 1979) {
            AppUtils.logDebug(logTag, "Returned from other activity.");
            if (resultCode == Activity.RESULT_OK) {
                if (!isNetworkAvailable()) {
                    double lat = data.getExtras().getDouble("lat");
                    double lon = data.getExtras().getDouble("lon");
                    String placeName = data.getExtras().getString("address");
                    locationText.setText(placeName);
                    lastLocation = new Location("");
                    lastLocation.setLatitude(lat);
                    lastLocation.setLongitude(lon);
                    centerLatLng = new LatLng(lat, lon);

                    loadOfflineDepartures();
                } else {
                    double lat = data.getExtras().getDouble("lat");
                    double lon = data.getExtras().getDouble("lon");
                    moveCameraTo(new LatLng(lat, lon));
                }
            }
        } else if (requestCode == 1405 || requestCode == 1002) {
            new ShareDialog.Builder(this)
                    .setCornerRadius(4.0F)
                    .setColumnCount(3)
                    .setAccentColor(R.color.green_dark)
                    .setOnOptionSelected(text -> onShareOptionSelected(text))
                    .build()
                    .show();
            maybeShowAds();
        }
    }

    /**
     * Shows the interstitial from session 10 on when the user is not premium, the ad is ready and
     * the last one was shown over a day ago; otherwise, from session 2 on, shows the promo dialog
     * once. Example: session 5 with no earlier promo shows the promo.
     */
    private void maybeShowAds() {
        if (sessionCount >= 10 && !premiumPurchased && interstitialAd.isReady()
                && AppUtils.getAdDisplayTime(this) + 86400000L < System.currentTimeMillis()) {
            AppUtils.setAdDisplayTime(this);
            interstitialAd.showAd();
        } else if (sessionCount >= 2 && !AppUtils.isPromotionShown(this)) {
            showPromoDialog();
            AppUtils.setPromotionShown(this, true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synchronizing the state of the drawer indicator/affordance with the linked draw
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflating the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        return true;
    }

    /**
     * The drawer toggle gets the click first; the route planner entry opens the planner with no
     * destination.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {

            case R.id.routePlannerButton:
                if (placesStore == null) {
                    placesStore = AppUtils.loadSavedObjects(context, gson);
                }
                startRoutePlanner(null);
                break;

            case R.id.searchButton:
                PlacesApi.logSearchOpened();
                openStationsList();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the dialog and opens the system location settings.
     */
    private void onLocationDialogConfirm(MaterialDialogBuilder dialog) {
        dialog.dismissWithAnimation();
        openLocationSettings();
    }

    /**
     * Declining falls back to an IP-based position and keeps the dialog from reappearing until
     * onStop.
     */
    private void onLocationDialogClose(MaterialDialogBuilder dialog) {
        dialogDismissed = true;
        fetchIpLocation();
        dialog.dismissWithAnimation();
    }

    /**
     * Closes the dialog and opens this app's settings page, where location permission can be
     * granted.
     */
    private void onPermissionDialogConfirm(MaterialDialogBuilder dialog) {
        dialog.dismissWithAnimation();
        AppUtils.openAppSettings(context);
    }

    private void onPermissionDialogClose(MaterialDialogBuilder dialog) {
        dialogDismissed = true;
        fetchIpLocation();
        dialog.dismissWithAnimation();
    }

    /**
     * Closes the dialog and opens the system wireless settings.
     */
    private void onInternetDialogConfirm(MaterialDialogBuilder dialog) {
        dialog.dismissWithAnimation();
        startActivitySafely(this, new Intent("android.settings.WIRELESS_SETTINGS"));
    }

    /**
     * Declining leaves the screen offering the station search instead of a nearby fetch.
     */
    private void onInternetDialogCancel(MaterialDialogBuilder dialog) {
        dialog.dismissWithAnimation();
        if (messageText.getVisibility() == View.VISIBLE) {
            messageText.setText(R.string.no_location_search_stations);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not cancelable, so the user must pick a button; skipped once dismissed until onStop.
     */
    protected void showLocationDisabledDialog() {
        if (!dialogDismissed) {
            Dialog dialog = new MaterialDialogBuilder(this, 3)
                    .setTitleText(getString(R.string.location_disabled_title))
                    .setContentText(getString(R.string.location_disabled_message))
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(materialDialog -> onLocationDialogConfirm(materialDialog))
                    .setCancelText(getString(R.string.close))
                    .setCancelClickListener(materialDialog -> onLocationDialogClose(materialDialog));
            dialog.setCancelable(false);
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    protected void showPermissionDialog() {
        if (!dialogDismissed) {
            Dialog dialog = new MaterialDialogBuilder(this, 3)
                    .setTitleText(getString(R.string.permission_required_title))
                    .setContentText(getString(R.string.permission_required_message))
                    .setConfirmText(getString(R.string.ok))
                    .setConfirmClickListener(materialDialog -> onPermissionDialogConfirm(materialDialog))
                    .setCancelText(getString(R.string.close))
                    .setCancelClickListener(materialDialog -> onPermissionDialogClose(materialDialog));
            dialog.setCancelable(false);
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Unlike the other two dialogs it has no dismissed flag, so it shows on every call.
     */
    protected void showInternetRequiredDialog() {
        Dialog dialog = new MaterialDialogBuilder(context, 3)
                .setTitleText(getString(R.string.internet_required_title))
                .setContentText(getString(R.string.internet_required_message))
                .setConfirmText(getString(R.string.ok))
                .setConfirmClickListener(materialDialog -> onInternetDialogConfirm(materialDialog))
                .setCancelText(getString(R.string.cancel))
                .setCancelClickListener(materialDialog -> onInternetDialogCancel(materialDialog));
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the resolved address, or the getting-location text while none is known yet.
     */
    protected void updateLocationText() {
        try {
            if (currentAddress != null && !currentAddress.isEmpty()) {
                locationText.setText(currentAddress);
            } else {
                locationText.setText(R.string.getting_location_info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears markers and list and shows the no-results message with the button back to the default
     * location.
     */
    public void showNoResults() {
        googleMap.clear();
        if (stationsAdapter != null) {
            stationsAdapter.setStations(new ArrayList<>());
        }
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(noResultsMessage);
        goButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Always stores the list, but draws only while the list view is visible. A non-empty list
     * replaces every marker, tags each with its station for onMarkerClick, zooms on the first load
     * and creates the adapter once; an empty list shows no results.
     */
    public void showStations(ArrayList<StationItem> stationList) {
        stations = stationList;
        if (stationsListView.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
            if (stationList.size() > 0) {
                messageText.setVisibility(View.GONE);
                goButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                googleMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // One icon bitmap is built per call and shared by every marker.
                BitmapDescriptor markerIcon = getMarkerIconFromDrawable(context.getResources()
                        .getDrawable(R.drawable.station_marker_drawable));
                for (int index = 0; index < stationList.size(); index++) {
                    StationItem station = stationList.get(index);
                    googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(station.latitude, station.longitude))
                            .title(station.name)
                            .icon(markerIcon))
                            .setTag(station);
                    builder.include(new LatLng(station.latitude, station.longitude));
                }
                LatLngBounds bounds = builder.build();
                if (firstLoad) {
                    zoomToBounds(bounds);
                    firstLoad = false;
                }
                if (stationsAdapter == null) {
                    stationsAdapter = new StationsAdapter(context, stationList);
                    stationsListView.setAdapter(stationsAdapter);
                } else {
                    stationsAdapter.setStations(stationList);
                }
            } else {
                showNoResults();
            }
        }
    }

    /**
     * Passes the app details, billing and premium state and the two listeners; a null listener
     * leaves its action out.
     */
    public void showAboutDialog() {
        AboutDialog.show(this, getString(R.string.app_name), "TransitApps",
                "com.drarenor.transitworld.netherlands",
                getString(R.string.privacy_policy_url),
                R.drawable.map_box_shot, billingEnabled, premiumPurchased,
                createPurchaseClickListener(), createPrivacyOptionsListener(), null);
    }

    /**
     * Element 1 of a fresh stack trace is the calling method, so each ad callback logs its own
     * name, such as onAdLoaded.
     */
    protected void logAdEvent() {
        AppUtils.logDebug("APPLOVIN", new Throwable().getStackTrace()[1].getMethodName());
    }

    public void showPromoDialog() {
        Dialog dialog = PromoDialogs.createPromoDialog(this, "com.drarenor.transitworld.netherlands", "Example Games", "com.navwonders.wordlet");
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Passes the map centre so the list can start near it; the result returns with request code
     * 1979.
     */
    public void openStationsList() {
        Intent intent = new Intent(this, TransitStationsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", centerLatLng.latitude);
        bundle.putDouble("lng", centerLatLng.longitude);
        intent.putExtras(bundle);
        startActivityForResultSafely(this, intent, 1979);
    }

    public void openTariffPlans() {
        PlacesApi.logTariffOpened();
        startActivityForResultSafely(this, new Intent(this, TariffPlanListActivity.class), 1001);
    }

    /**
     * Only tells whether an active network is connected, not whether the internet is reachable,
     * which InternetCheckTask probes.
     */
    protected boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void openDeparturesList() {
        startActivityForResultSafely(this, new Intent(this, TransitDeparturesListActivity.class), 1979);
    }

    public void openTransitMaps() {
        startActivityForResultSafely(this, new Intent(this, TransitMapListActivity.class), 1002);
    }

    /**
     * Converts the JSON reply into stations for the chosen time. A non-empty list is shown and
     * marks the online path; an empty list or any parse error falls back to the offline database.
     */
    private void onNearbyStationsResponse(Location currentLocation, JSONObject result) {
        try {
            NearbyResponse nearbyResponse = gson.fromJson(result.toString(), NearbyResponse.class);

            ArrayList<StationItem> stations = DateUtils.parseStations(nearbyResponse, departureDate == null ? new Date() : departureDate);

            if (stations.size() > 0) {
                showStations(stations);
                // Clearing this makes refreshTask refilter the cached list instead of refetching
                // each minute.
                useCurrentLocation = false;
                lastLocation = currentLocation;
                titleText.setText(getString(R.string.title_activity_departures_list));
            } else {
                loadOfflineDepartures();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadOfflineDepartures();
        }
    }

    /**
     * Clears time and station state and closes the database and interstitial before the activity
     * goes.
     */
    @Override
    protected void onDestroy() {
        AppUtils.logDebug(logTag, "OnDestroy");
        departureDate = null;
        stations = new ArrayList<>();

        if (transitDb != null) {
            transitDb.close();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Location updates stop whenever the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();

        AppUtils.logDebug(logTag, "OnPause");
        stopLocationUpdates();
    }

    /**
     * Resets firstLoad so the next result zooms to fit again, requests location updates and
     * applies ad state only when no purchase flag is stored.
     */
    @Override
    public void onResume() {
        super.onResume();

        firstLoad = true;
        startLocationUpdates();

        AppUtils.logDebug(logTag, "OnResume");
        drawerLayout.closeDrawers();

        if (!isPurchased()) {

            applyAdState();
        }
    }

    /**
     * The minute refresh starts after the resume completes.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        AppUtils.logDebug(logTag, "onPostResume");
        scheduleRefresh();
    }

    /**
     * Lets the subscription client resume when the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (subscriptionClient != null) {
            subscriptionClient.resume();
        }
    }

    /**
     * Clearing dialogDismissed lets the location dialogs show again next time; the refresh chain
     * stops while hidden.
     */
    @Override
    protected void onStop() {
        dialogDismissed = false;
        AppUtils.logDebug(logTag, "OnStop");
        cancelRefresh();
        super.onStop();
    }

    /**
     * Resets premium, queries the SKU from the active client, starts ad SDKs and reloads the
     * interstitial. Banners show only five minutes after first install. Example: installed three
     * minutes ago, the ad container stays hidden.
     */
    public void applyAdState() {
        premiumPurchased = false;
        if (billingEnabled) {
            purchasedSku = subscriptionClient.querySku(userId);
        } else {
            purchasedSku = billingClient.querySku(userId);
        }

        initBannerAd();

        if (BillingUtils.hasValidPurchase(context, userId)) {
            goProButton.setVisibility(View.VISIBLE);
        }

        initInterstitialAd();

        // Ads are shown only five minutes after the first install
        if (firstInstallTime + (5 * 60 * 1000) < System.currentTimeMillis()) {
            adContainer.setVisibility(View.VISIBLE);
            if (firstResume) {
                setupAdListeners();
                initAdsRefresh();
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Back closes an open drawer first, then a shown time picker, and only then leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if (timePickerShown) {
            timePicker.dismiss();
            timePickerShown = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removes every pending post of refreshTask, ending the minute chain.
     */
    private void cancelRefresh() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Logs an analytics event, then shows the about dialog.
     */
    public void onAboutClick() {
        AnalyticsClient.getInstance().logEvent("OnStartAboutDialog");
        showAboutDialog();
    }

    /**
     * Resolves the address of the given position and shows it in the location text.
     */
    @SuppressLint("StaticFieldLeak")
    protected void reverseGeocode(LatLng latLng) {
        new GeocodeTask(context) {
            @Override
            protected void onPostExecute(Address address) {
                super.onPostExecute(address);
                if (address != null) {
                    String addressValue = address.getAddressLine(0);

                    // Splits at the first comma only: "A, B, C" gives street "A" and city "B, C".
                    String[] addressArray = addressValue.split(",", 2);

                    streetName = addressArray[0];
                    // When the line has no comma, cityName keeps its previous value.
                    if (addressArray.length > 1) {
                        cityName = addressArray[1].trim();
                    }
                    currentAddress = streetName + System.getProperty("line.separator") + cityName;
                    currentPlace = LocationInfo.create(streetName, cityName, "", latLng);

                    // The button that plans a route from the map point appears only when the
                    // device is over 200 m from the last query position.
                    if (myLocation != null && lastLocation != null && myLocation.distanceTo(lastLocation) > 200) {
                        centerMarkerButton.setVisibility(View.VISIBLE);
                    } else {
                        centerMarkerButton.setVisibility(View.GONE);
                    }
                    updateLocationText();
                }
            }
        }.execute(latLng);
    }

    private void onCenterMarkerClick(View v) {
        startRoutePlanner(currentPlace);
    }

    /**
     * Ignores a null intent and otherwise starts the activity for a result with the given request
     * code, after a log line.
     */
    public static void startActivityForResultSafely(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same pattern as above, for a plain activity start.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Queries the offline database in the background around lastLocation at the chosen time or
     * now, then shows the result on the main thread.
     */
    private class DeparturesLoadTask extends AsyncTask<Void, Void, Void> {
        // Found off the main thread, handed to showStations on it
        private ArrayList<StationItem> found;

        @Override
        protected Void doInBackground(Void... voids) {
            if (departureDate == null) {
                // Coordinates go in as floats with longitude first, and the time as a minute count
                // from TimeUtils.toMinutes.
                found = TransitQuery.findStations(transitDb, (float) lastLocation.getLongitude(), (float) lastLocation.getLatitude(), TimeUtils.toMinutes(new Date()), alternateDates);
            } else {
                found = TransitQuery.findStations(transitDb, (float) lastLocation.getLongitude(), (float) lastLocation.getLatitude(), TimeUtils.toMinutes(departureDate), alternateDates);

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // After an offline load the refresh goes back to full fetches, and the connectivity
            // probe runs again so the next refresh can go online.
            showStations(found);
            useCurrentLocation = true;
            checkInternetConnection();
        }
    }

    // Checks real internet access by requesting an empty 204 response
    class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Only an HTTP 204 with zero content length counts as internet access, so a page
            // served by a login portal or proxy fails the test. Connection attempts time out after
            // 500 ms.
            final String CONNECT_CHECK_URL = getString(R.string.connect_check_url);

            try {
                URL url;
                try {
                    url = new URL(CONNECT_CHECK_URL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                }
                HttpURLConnection connection;
                try {
                    connection = (HttpURLConnection)url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                // Closing the connection after the response keeps a probe from holding a pooled
                // socket.
                connection.setRequestProperty("User-Agent", "Android");
                connection.setRequestProperty("Connection", "close");
                connection.setConnectTimeout(500);
                try {
                    connection.connect();

                    if(connection.getResponseCode() == 204 && connection.getContentLength() == 0){
                        return true;
                    }

                    return false;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so refreshTask and fetchDepartures read the flag without
            // racing.
            HomeActivity.this.internetAvailable = result;
        }
    }

    public void openWordGame(View view) {
        PromoDialogs.openApp(HomeActivity.this, "com.navwonders.wordlet");
    }

    @Override
    public void adReceived(AppLovinAd ad) {

    }

    @Override
    public void adClicked(AppLovinAd ad) {

    }

    /**
     * The AppLovin ad view callbacks show the banner placeholder when that view fails and hide it
     * when an ad is displayed.
     */
    @Override
    public void failedToReceiveAd(int errorCode) {
        bannerFocusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        bannerFocusView.setVisibility(View.GONE);
    }

    @Override
    public void adHidden(AppLovinAd ad) {

    }

    @Override
    public void adClosedFullscreen(AppLovinAd ad, AppLovinAdView adView) {

    }

    @Override
    public void adFailedToDisplay(AppLovinAd ad, AppLovinAdView adView, AppLovinAdViewDisplayErrorCode statusCode) {
        bannerFocusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void adLeftApplication(AppLovinAd ad, AppLovinAdView adView) {

    }

    @Override
    public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView adView) {

    }

    /**
     * These MAX callbacks serve both the banner and the interstitial, since both set this activity
     * as listener.
     */
    @Override
    public void onAdLoaded(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        bannerFocusView.setVisibility(View.GONE);
        logAdEvent();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        logAdEvent();
    }

    /**
     * A failed MAX load, banner or interstitial, shows the placeholder and asks the AppLovin ad
     * view for its next ad.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        bannerFocusView.setVisibility(View.VISIBLE);
        appLovinAdView.loadNextAd();
        logAdEvent();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        bannerFocusView.setVisibility(View.VISIBLE);
        appLovinAdView.loadNextAd();
        logAdEvent();
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        logAdEvent();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        logAdEvent();
    }
}
