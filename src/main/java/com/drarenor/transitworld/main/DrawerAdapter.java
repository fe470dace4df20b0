/*
 * Adapts a list of CityMenuItem entries to drawer rows, filling each row's title and icon from the
 * entry at its position.
 */
package com.drarenor.transitworld.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.transitworld.netherlands.R;

import java.util.ArrayList;

class DrawerAdapter extends BaseAdapter {
	Context context;

	ArrayList<CityMenuItem> menuItems = new ArrayList<>();

	public DrawerAdapter(Context context, ArrayList<CityMenuItem> menus) {
		this.context = context;
		this.menuItems = menus;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row to reuse. Reused rows have their text and
		// icon overwritten below, so no stale values remain.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_item, null);
			
		} 
			TextView txtTitle = convertView.findViewById(R.id.title);
			ImageView imgIcon = convertView.findViewById(R.id.icon);
			txtTitle.setText(menuItems.get(position).mTitle);
			imgIcon.setImageResource(menuItems.get(position).mIcon);
		return convertView;
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	/**
	 * Every row reports ID 0, so positions, not IDs, identify entries.
	 */
	@Override
	public long getItemId(int rowId) {
		return 0;
	}
}
