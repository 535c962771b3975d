/*
 * Shows the activity_menudrawer layout and returns false from onCreateOptionsMenu, so no options
 * menu is displayed.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import ssoft.translator.lela.R;

public class Menudrawer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menudrawer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
