/*
 * Posts feedback messages with the current city to the feedback URL and turns UI actions into
 * named analytics events. Every event passes through one method, which hands its name to the
 * shared analytics client. The city id and request queue are static, so setCityId should run
 * before feedback is sent.
 */
package com.drarenor.transitworld.main;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.drarenor.transitworld.netherlands.R;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsClient;
import saved.LocationType;

// Feedback to the server and the app's analytics events
public class PlacesApi {

    /**
     * Until setCityId runs this is null, and JSONObject.put with a null value leaves the city key
     * out of the body.
     */
    private static String cityId;
    private static RequestQueue requestQueue;

    public static void setCityId(String id) {
        cityId = id;
    }

    public static void sendFeedback(Context context, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("city", cityId);
            body.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Created on first use from the application context, so the queue does not hold on to an
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Both outcomes are only written to the debug log, and a failed send is not retried.
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, context.getString(R.string.feedback_url), body,
                response -> AppUtils.logDebug("feedback", response.toString()),
                error -> AppUtils.logDebug("feedback", "Failed to send feedback: " + error)));
    }

    public static void logClick(String source) {
        log("Click_" + source);
    }

    public static void logMapEvent(int value, String event) {
        // For example, logMapEvent(3, "Zoom") logs "Map_Zoom_3".
        log("Map_" + event + "_" + value);
    }

    public static void logSetPlaceSaved(LocationType type) {
        // The type goes in through its toString, so the event name follows the enum's constant
        // name unless toString is overridden.
        log("SetPlaceSaved_" + type);
    }

    public static void logRoutePlanner() {
        log("RoutePlanner");
    }

    public static void logSetPlaceDialog(LocationType type) {
        log("SetPlaceDialog_" + type);
    }

    public static void logShare(Context context, String app) {
        log("Share_" + app);
    }

    public static void logSearchOpened() {
        log("SearchOpened");
    }

    public static void logTariffOpened() {
        log("TariffOpened");
    }

    private static void log(String event) {
        AnalyticsClient.getInstance().logEvent(event);
    }
}
