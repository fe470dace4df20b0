/*
 * Lists stations from HomeActivity.database whose names match the search field, each with its
 * distance from the point in the "lat" and "lng" extras, and returns the tapped station as the
 * result. Every edit of the search field reruns loadStations, which refills the stations list that
 * the adapter shows and the click listener reads.
 */
package com.drarenor.transitworld.main.activities;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.main.HomeActivity;
import com.drarenor.transitworld.netherlands.R;

import java.util.ArrayList;

import model.StationItem;

// The city's stops, nearest to the map centre first, filtered by the search field
public class TransitStationsListActivity extends AppCompatActivity {
    private final ArrayList<StationItem> stations = new ArrayList<>();
    private ArrayAdapter<StationItem> adapter;
    /**
     * The reference point from the intent; each value is 0 when its extra is absent.
     */
    private double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_stations_list);
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);

        // simple_list_item_2 has two text views; getView puts the name in text1 and the formatted
        // distance in metres in text2.
        adapter = new ArrayAdapter<StationItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, stations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row; both texts are then set here, so the
                // item's toString never shows.
                View row = super.getView(position, convertView, parent);
                StationItem station = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(station.name);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.distance_meters, station.distance));
                return row;
            }
        };
        ListView listView = findViewById(R.id.stations_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            StationItem station = stations.get(position);
            Intent data = new Intent();
            // The result uses the key "lon" for longitude, while the incoming extra is "lng".
            data.putExtra("lat", station.latitude);
            data.putExtra("lon", station.longitude);
            data.putExtra("address", station.name);
            setResult(RESULT_OK, data);
            finish();
        });
        EditText search = findViewById(R.id.station_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change reruns the query with the whole current text.
                loadStations(s.toString());
            }
        });
        loadStations("");
    }

    // Stops whose name contains the text (LIKE ignores case), nearest first
    private void loadStations(String text) {
        stations.clear();
        // A one-element array that distanceBetween writes into, reused for every row.
        float[] distance = new float[1];
        Cursor cursor = HomeActivity.database.rawQuery("SELECT name, lat, lon FROM stations WHERE name LIKE ?",
                new String[]{"%" + text.trim() + "%"});
        while (cursor.moveToNext()) {
            StationItem station = new StationItem();
            station.name = cursor.getString(0);
            station.latitude = cursor.getDouble(1);
            station.longitude = cursor.getDouble(2);
            Location.distanceBetween(lat, lng, station.latitude, station.longitude, distance);
            // Rounded to whole metres, so 152.6 m becomes 153.
            station.distance = Math.round(distance[0]);
            stations.add(station);
        }
        cursor.close();
        // Ascending by distance; metre distances on Earth stay far below the int limit, so the
        // subtraction cannot overflow.
        stations.sort((a, b) -> a.distance - b.distance);
        adapter.notifyDataSetChanged();
    }
}
