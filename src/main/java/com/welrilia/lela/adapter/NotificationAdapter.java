/*
 * Binds notifications to list rows, reusing recycled rows.
 */
package com.welrilia.lela.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrilia.lela.model.Notification;

import java.util.ArrayList;

import ssoft.translator.lela.R;

/**
 * Lists Notification items, one notification_item row each showing the title and date.
 */
public class NotificationAdapter extends ArrayAdapter<Notification> {
	/**
	 * Kept only for its layout inflater. The Context handed to the base class may be a different
	 * object.
	 */
	private Activity _activity;

	public NotificationAdapter(Activity activity, Context context, ArrayList<Notification> Items) {
		super(context, R.layout.notification_item, Items);
		_activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has none to recycle. Both text fields are set on
		// every call, so stale values from a recycled row never show.
		if (convertView == null) {
			convertView = _activity.getLayoutInflater().inflate(R.layout.notification_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.notification_title);
		TextView date = (TextView) convertView.findViewById(R.id.notification_date);
		title.setText(getItem(position).notificationTitle);
		date.setText(getItem(position).notificationDate);
		return convertView;
	}
}
