/*
 * Shows a list of Promotion items as rows that display each item's title and date. getCount and
 * getItem read straight from the list given to the constructor, and item ids are simply positions.
 * getView reuses a recycled row when the list view passes one in, and otherwise inflates a new row
 * with the activity's inflater.
 */
package com.welrilia.lela.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrilia.lela.model.Promotion;

import java.util.ArrayList;

import org.linphone.mediastream.Log;

import ssoft.translator.lela.R;

public class PromotionAdapter extends BaseAdapter {
	private Context _context;
	/**
	 * This is the caller's list itself, not a copy, so rows reflect whatever that list holds when
	 * they are drawn.
	 */
	private ArrayList<Promotion> _items;
	private Activity _activity;

	public PromotionAdapter(Activity activiy, Context context, ArrayList<Promotion> Items) {
		_context = context;
		_items = Items;
		_activity = activiy;
	}

	@Override
	public int getCount() {
		return _items.size();
		
	}

	@Override
	public Object getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Because ids are positions, an item's id changes if the list is reordered or items are
		// inserted before it.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (_activity.getLayoutInflater());
		// A null convertView means no recycled row is available, so a new row is inflated. Passing
		// no parent means the row is not attached here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.promotion_item, null);
		}
		try {
			TextView title = (TextView) convertView.findViewById(R.id.promotion_title);
			TextView date = (TextView) convertView.findViewById(R.id.promotion_date);
			title.setText(_items.get(position).promotionTitle);
			date.setText(_items.get(position).promotionDate);
		} catch (Exception e) {
			Log.e("", "");
		}
		return convertView;
	}

}
