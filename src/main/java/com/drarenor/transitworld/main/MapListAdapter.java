/*
 * Adapts a list of MapItem entries to rows with a title, subtitle and thumbnail, loading each
 * thumbnail from the app's assets through Picasso.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drarenor.transitworld.netherlands.R;

import java.util.ArrayList;

import maps.MapItem;

class MapListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MapItem> mapItems;

	MapListAdapter(Context context, ArrayList<MapItem> items) {
		this.context = context;
		mapItems = items;
	}

	@Override
	public View getView(int pos, View listItem, ViewGroup parent) {
		MapItem data = mapItems.get(pos);
		// Inflates a row only when none is recycled. The views are looked up again on each call
		// because no view holder is kept.
		if (listItem == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        	listItem = inflater.inflate(R.layout.transit_activity_map_list_item, parent, false);
		}
		final ImageView imageView = listItem.findViewById(R.id.map_thumbnail);
		final TextView title = listItem.findViewById(R.id.title);
        final TextView subTitle = listItem.findViewById(R.id.subTitle);
		title.setText(data.title);
		subTitle.setText(data.subtitle);
		// The thumbnail path is relative to the assets folder. The tariff icon shows until loading
		// finishes, and the image is scaled to the preview dimensions and center-cropped.
		Picasso.with(context)
                .load("file:///android_asset/" + data.thumbnailPath)
                .placeholder(R.drawable.tariff)
				.resizeDimen(R.dimen.preview_width, R.dimen.preview_height)
				.centerCrop()
				.into(imageView);
		return listItem;
	}

	@Override
	public Object getItem(int position) {
		return mapItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return mapItems.size();
	}

}
