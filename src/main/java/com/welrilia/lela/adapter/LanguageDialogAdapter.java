/*
 * Binds LanguageDialog items to checkable list rows for the language picker.
 */
package com.welrilia.lela.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.welrilia.lela.model.LanguageDialog;

import java.util.ArrayList;

import ssoft.translator.lela.R;

/**
 * Language picker rows: one language_dialog_item each, the name with a check mark for isChecked.
 */
public class LanguageDialogAdapter extends ArrayAdapter<LanguageDialog> {

	public LanguageDialogAdapter(Activity activity, ArrayList<LanguageDialog> Items) {
		super(activity, R.layout.language_dialog_item, Items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base ArrayAdapter inflates language_dialog_item and uses its root as the text view,
		// so that root must be a CheckedTextView. The text from toString is then overwritten with
		// the language field.
		CheckedTextView language = (CheckedTextView) super.getView(position, convertView, parent);
		language.setText(getItem(position).language);
		language.setChecked(getItem(position).isChecked);
		return language;
	}
}
