/*
 * Plans a trip between two places. onCreate reads the start and an optional destination from the
 * intent extras, connects both autocomplete fields to place suggestions and lets a picked
 * suggestion replace the matching end. The search button calls searchRoutes, which records the
 * pair in the shared saved-objects history, sends one GET to the route service and passes the JSON
 * to showRoutes, which fills the list or shows a message. The from and to fields are the state
 * that the pick listeners write and the search reads. The request queue lives until onDestroy
 * stops it.
 */
package com.drarenor.transitworld.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarenor.transitworld.netherlands.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

import place.PlaceItem;
import saved.LocationInfo;
import saved.RoutePair;
import saved.SavedObject;

public class RoutePlannerActivity extends AppCompatActivity {

    /**
     * Created in onCreate and handed to both suggestion adapters, so route and suggestion requests
     * run through one queue.
     */
    RequestQueue requestQueue;
    private LocationInfo from;
    /**
     * Stays null until the intent carries destination coordinates or the user picks a suggestion;
     * searchRoutes will not search while it is null.
     */
    private LocationInfo to;
    private AutoCompleteTextView toText;
    private TextView messageText;
    private ArrayAdapter<String> routesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_planner);
        requestQueue = Volley.newRequestQueue(this);
        Bundle extras = getIntent().getExtras();
        // readPlace returns null when either coordinate extra is missing or empty.
        from = readPlace(extras, "startPlaceName", "startPlaceAddress", "startPlaceLat", "startPlaceLng", "startPlaceId");
        to = readPlace(extras, "destinationPlaceName", "destinationAddress", "destinationPlaceLat", "destinationPlaceLng", "destinationPlaceId");

        // Suggestions are biased toward the start point
        AutoCompleteTextView fromText = findViewById(R.id.fromText);
        toText = findViewById(R.id.toText);
        PlaceAutoCompleteAdapter fromAdapter = new PlaceAutoCompleteAdapter(this, R.layout.custom_autocomplete_item, from.getLatLng(), requestQueue);
        PlaceAutoCompleteAdapter toAdapter = new PlaceAutoCompleteAdapter(this, R.layout.custom_autocomplete_item, from.getLatLng(), requestQueue);
        // Suggestions appear only after at least four characters are typed.
        fromText.setThreshold(4);
        toText.setThreshold(4);
        fromText.setAdapter(fromAdapter);
        toText.setAdapter(toAdapter);
        // Passing false fills the field without filtering, so no suggestion popup opens for the
        // prefilled name.
        fromText.setText(from.getName(), false);
        if (to != null) {
            toText.setText(to.getName(), false);
        }
        // A pick replaces the end with a new LocationInfo built from the suggestion, which has no
        // place id.
        fromText.setOnItemClickListener((parent, view, position, id) -> from = toPlace(fromAdapter.getItem(position), from));
        toText.setOnItemClickListener((parent, view, position, id) -> to = toPlace(toAdapter.getItem(position), to));

        messageText = findViewById(R.id.routeMessage);
        routesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.routeList)).setAdapter(routesAdapter);
        findViewById(R.id.routeSearchButton).setOnClickListener(view -> searchRoutes());
    }

    // Empty coordinates mean that end has no place yet
    private static LocationInfo readPlace(Bundle extras, String name, String address, String lat, String lng, String placeId) {
        String latText = extras.getString(lat, "");
        String lngText = extras.getString(lng, "");
        if (latText.isEmpty() || lngText.isEmpty()) {
            return null;
        }
        return LocationInfo.create(extras.getString(name), extras.getString(address), extras.getString(placeId),
                new LatLng(Double.parseDouble(latText), Double.parseDouble(lngText)));
    }

    // A null item keeps the previous place
    private static LocationInfo toPlace(PlaceItem item, LocationInfo previous) {
        return item == null ? previous : LocationInfo.create(item.getName(), item.getAddress(), null, item.getLatLng());
    }

    private void searchRoutes() {
        routesAdapter.clear();
        // Both checks are needed because to keeps an earlier pick after the user clears the field,
        // so empty text also counts as no destination.
        if (to == null || toText.length() == 0) {
            showMessage(R.string.planner_no_destination);
            return;
        }
        showMessage(R.string.planner_searching);
        // The pair is saved before the request goes out, so a search that later fails is still in
        // the history.
        saveToHistory(new RoutePair(from, to));
        // The departure time is the current moment.
        String url = AppUtils.buildRouteUrl(getString(R.string.aws_route_url), from.getLatLng(), to.getLatLng(), new Date(), 0);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                this::showRoutes,
                error -> showMessage(R.string.planner_failed));
        // Volley waits up to 10 seconds with no retries; a timeout ends in the error listener and
        // the failed message.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0f));
        requestQueue.add(request);
    }

    private void showRoutes(JSONObject response) {
        try {
            JSONArray routes = response.getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                // Each row is the route summary, a line break, then the duration formatted by
                // AppUtils; a missing key throws JSONException, which shows the failed message but
                // keeps rows added before it.
                routesAdapter.add(route.getString("summary") + "\n" + AppUtils.formatDuration(route.getInt("duration")));
            }
            if (routes.length() > 0) {
                // The message is hidden only when at least one route came back.
                messageText.setVisibility(View.GONE);
            } else {
                showMessage(R.string.planner_no_routes);
            }
        } catch (JSONException e) {
            showMessage(R.string.planner_failed);
        }
    }

    /**
     * Fills the static placesStore from storage when HomeActivity has not loaded it yet, then
     * appends the route and writes the whole list back.
     */
    private void saveToHistory(RoutePair pair) {
        if (HomeActivity.placesStore == null) {
            HomeActivity.placesStore = AppUtils.loadSavedObjects(this, new Gson());
        }
        HomeActivity.placesStore.add(SavedObject.fromRoute(pair));
        AppUtils.saveSavedObjects(this, HomeActivity.placesStore);
    }

    private void showMessage(int resId) {
        messageText.setText(resId);
        messageText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no further requests are processed once the activity
        // ends.
        requestQueue.stop();
        super.onDestroy();
    }
}
