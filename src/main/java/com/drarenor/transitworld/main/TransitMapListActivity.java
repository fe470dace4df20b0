/*
 * Lists the transit maps described in assets/maps/maps.json and, when one is tapped, opens its
 * image from the assets in a dismissible dialog. onCreate parses the JSON once into the list that
 * both the adapter and the click listener use, so a list position maps directly to a MapItem.
 */
package com.drarenor.transitworld.main;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import maps.MapItem;

public class TransitMapListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<MapItem> maps = new ArrayList<>();
        // If the file cannot be read or parsed into items, the list stays empty and the screen
        // shows no rows.
        try (InputStreamReader reader = new InputStreamReader(getAssets().open("maps/maps.json"))) {
            maps.addAll(Arrays.asList(new Gson().fromJson(reader, MapItem[].class)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new MapListAdapter(this, maps));
        listView.setOnItemClickListener((parent, view, position, id) -> showMap(maps.get(position)));
        setContentView(listView);
    }

    // Shows the whole map image in a dialog
    private void showMap(MapItem map) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        // thumbnailPath is an asset path; when it cannot be opened, the method returns without
        // showing a dialog.
        try (InputStream stream = getAssets().open(map.thumbnailPath)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(stream));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Dialog dialog = new Dialog(this);
        dialog.setTitle(map.title);
        dialog.setContentView(imageView);
        // Touching outside the image closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
