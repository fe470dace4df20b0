/*
 * Shows the tariff_plans string array as a plain one-line list, in a ListView built in code with
 * no layout file and no click handling.
 */
package com.drarenor.transitworld.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarenor.transitworld.netherlands.R;

public class TariffPlanListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.tariff_plans)));
        setContentView(listView);
    }
}
