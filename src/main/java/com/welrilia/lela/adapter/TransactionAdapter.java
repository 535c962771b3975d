/*
 * Binds call history entries to list rows, reusing recycled rows.
 */
package com.welrilia.lela.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrilia.lela.model.Transaction;

import java.util.ArrayList;

import ssoft.translator.lela.R;

/**
 * History rows: one transaction_item each, with the call's date and its duration in seconds.
 */
public class TransactionAdapter extends ArrayAdapter<Transaction> {
	/**
	 * Kept only to reach the activity's layout inflater for new rows.
	 */
	private Activity _activity;

	public TransactionAdapter(Activity activity, Context context, ArrayList<Transaction> Items) {
		super(context, R.layout.transaction_item, Items);
		_activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = _activity.getLayoutInflater().inflate(R.layout.transaction_item, parent, false);
		}
		TextView date = (TextView) convertView.findViewById(R.id.transaction_date);
		TextView time = (TextView) convertView.findViewById(R.id.transaction_time);
		date.setText(getItem(position).dateCall);
		// The duration number is shown with " s" appended, so a duration of 42 reads "42 s".
		time.setText(getItem(position).duration + " s");
		return convertView;
	}
}
