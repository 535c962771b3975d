/*
 * Inflates the help layout and wires its menu button to the drawer.
 */
package com.welrilia.lela.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welrilia.lela.activity.Home;

import ssoft.translator.lela.R;

/**
 * Shows a short help text; the menu button opens the drawer. Back returns Home through
 * Home.onBackPressed.
 */
public final class HelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_help, container, false);
		ImageButton menu = (ImageButton) rootView.findViewById(R.id.menuButton_help);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through Home's static instance, so this fragment expects a Home to exist
				// while it is shown.
				Home.GetInstace().showMenu();
			}
		});
		return rootView;
	}
}
