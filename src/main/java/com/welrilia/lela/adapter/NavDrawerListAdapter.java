/*
 * Fills drawer rows from NavDrawerItem objects.
 */
package com.welrilia.lela.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilia.lela.model.NavDrawerItem;

import java.util.ArrayList;

import ssoft.translator.lela.R;

/**
 * Drawer rows: one drawer_list_item each, with the item's icon and title.
 */
public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> Items) {
		super(context, R.layout.drawer_list_item, Items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only its icon and title are reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		// icon holds a drawable resource id, so it is set as a resource rather than loaded as an
		// image.
		icon.setImageResource(getItem(position).icon);
		title.setText(getItem(position).title);
		return convertView;
	}
}
