/*
 * Supplies place suggestions to an autocomplete text field from a remote search service. When the
 * field filters, performFiltering queues a Volley GET built by AppUtils.buildPlacesUrl from the
 * typed text and the location given at construction. The JSON reply is decoded with Gson, its
 * items replace the places list, and notifyDataSetChanged follows. getCount, getItem and getView
 * read that list rather than the ArrayAdapter's own storage, so suggestions appear when the reply
 * arrives, not when filtering returns.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.drarenor.transitworld.netherlands.R;

import org.json.JSONObject;

import java.util.List;

import place.PlaceItem;
import place.PlaceResponse;

public class PlaceAutoCompleteAdapter extends ArrayAdapter<PlaceItem> {

    private String url;
    /**
     * Null until the first successful reply, then replaced wholesale by each one.
     */
    private List<PlaceItem> places;
    /**
     * Fixed at construction and sent with every query.
     */
    private LatLng location;
    private RequestQueue requestQueue;

    public PlaceAutoCompleteAdapter(Context context, int textViewResourceId, LatLng location, RequestQueue requestQueue) {
        super(context, textViewResourceId);
        url = context.getString(R.string.aws_place_url);
        this.location = location;
        this.requestQueue = requestQueue;
    }

    /**
     * Returns null in every case; the suggestions arrive later through the response listener.
     */
    private List<PlaceItem> fetchAutocomplete(CharSequence query) {
        // perform search
        Log.i("AcmePlaceAutocomplete", "Starting autocomplete query for: " + query);
        Request<JSONObject> placeRequest = new JsonObjectRequest(Request.Method.GET,
                AppUtils.buildPlacesUrl(url, query, location), null,
                // callback parser
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppUtils.logDebug("getPlaces", response.toString());
                        final PlaceResponse placeResponse = new Gson().fromJson(response.toString(), PlaceResponse.class);
                        // A reply swaps in the new list and refreshes the dropdown; Volley
                        // delivers this callback on the main thread.
                        places = placeResponse.getItems();
                        notifyDataSetChanged();
                    }
                },
                // error parser
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.logDebug("getPlaces", "Failed to get result from server: " + error);
                        // On failure the current list is kept, but the view is told its data is no
                        // longer valid.
                        notifyDataSetInvalidated();
                    }
                });
        // Waits 5000 ms with no retries and no backoff, so a slow reply just ends in the error
        // listener.
        placeRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0f));
        // add to queue
        requestQueue.add(placeRequest);
        return null;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.custom_autocomplete_item, parent, false);
        }
        PlaceItem place = getItem(position);
        // With no item, the row is returned without its text being set.
        if (place != null) {
            TextView autoCompleteItem = v.findViewById(R.id.autoCompleteItem);
            TextView autoCompleteAddress = v.findViewById(R.id.autoCompleteAddress);
            TextView distanceTextView = v.findViewById(R.id.distanceText);
            autoCompleteItem.setText(place.getName());
            autoCompleteAddress.setText(place.getAddress());
            distanceTextView.setText(place.getDistance());
        }
        return v;
    }

    @Override
    public PlaceItem getItem(int position) {
        // Returns null while there are no places; otherwise the position is passed straight to the
        // list.
        if (places != null && places.size() > 0)
            return places.get(position);
        else
            return null;
    }

    @Override
    public int getCount() {
        if (places != null)
            return places.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    fetchAutocomplete(constraint);
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };
    }
}
