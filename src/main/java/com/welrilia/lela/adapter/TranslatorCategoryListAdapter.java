/*
 * Fills the translator category list. Each row's checked state comes from the item, and its icon
 * comes from a shared TypedArray chosen by list position.
 */
package com.welrilia.lela.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welrilia.lela.model.TranslatorCategoryItem;

import java.util.ArrayList;

import ssoft.translator.lela.R;

/**
 * Category rows: one translator_category_list_item each, with the radio button checked for
 * isChecked, the name, the price and the icon at the row's position in cate_icons.
 */
public class TranslatorCategoryListAdapter extends ArrayAdapter<TranslatorCategoryItem> {
	/**
	 * Icons are chosen by row position, not by category, so a row's icon depends on the order of
	 * the list.
	 */
	private TypedArray _icons;

	public TranslatorCategoryListAdapter(Context context, ArrayList<TranslatorCategoryItem> Items, TypedArray icons) {
		super(context, R.layout.translator_category_list_item, Items);
		_icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. The radio button is set from isChecked on every call, so a recycled
		// row never keeps an old check.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.translator_category_list_item, parent, false);
		}
		TranslatorCategoryItem item = getItem(position);
		RadioButton check = (RadioButton) convertView.findViewById(R.id.translator_type_checkbox);
		TextView name = (TextView) convertView.findViewById(R.id.type);
		TextView price = (TextView) convertView.findViewById(R.id.price);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		check.setChecked(item.isChecked);
		name.setText(item.categoryName);
		price.setText(item.getStringPrice());
		// The position wraps around the icon array: with 4 icons, row 5 uses icon 1. An entry that
		// is not a resource gives 0. The array must not be empty, because the modulo divides by
		// its length.
		icon.setImageResource(_icons.getResourceId(position % _icons.length(), 0));
		return convertView;
	}
}
