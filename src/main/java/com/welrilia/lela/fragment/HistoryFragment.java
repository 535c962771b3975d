/*
 * Shows the signed-in user's transaction history. When the view is created, it requests that
 * user's transactions, and when the reply arrives it sets a new TransactionAdapter on the list
 * view. A failed request shows a short toast. Both callbacks do nothing once the fragment is no
 * longer attached. The menu button opens the side menu, and Back goes to the home screen.
 */
package com.welrilia.lela.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welrilia.lela.activity.Home;
import com.welrilia.lela.adapter.TransactionAdapter;
import com.welrilia.lela.model.Transaction;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;

import java.util.ArrayList;

import ssoft.translator.lela.R;

public final class HistoryFragment extends Fragment {
	private ListView transactionList;
	private ArrayList<Transaction> listTransaction;
	private TransactionAdapter transactionAdapter;
	private ProgressDialog progress;
	ImageButton menu;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_history, container, false);
		transactionList = (ListView) rootView.findViewById(R.id.historyList);
		menu = (ImageButton) rootView.findViewById(R.id.menuButton_history);
		configControlEvent();
		// This runs on every view creation, so the list is fetched again each time the screen is
		// rebuilt.
		loadData();
		return rootView;
	}

	void configControlEvent() {

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Home.GetInstace().showMenu();
			}
		});

	}

	void loadData() {
		UserInfo u = BasicService.getInstance().currentUser;
		RestApiService.getListTransaction(u, new RestApiCallBack() {
			
			@Override
			public void onSuccess(Boolean success, String response, Object object) {
				// A reply after the screen was left has nowhere to go.
				if (!isAdded())
					return;
				// The result object is cast without a check, so the caller of this callback must
				// deliver an ArrayList of Transaction.
				ArrayList<Transaction> ts = (ArrayList<Transaction>)object;
				// Each successful load installs a fresh adapter, replacing any earlier one. The
				// activity serves as both the adapter's activity and its context.
				TransactionAdapter adapter = new TransactionAdapter(getActivity(), getActivity(), ts);
				transactionList.setAdapter(adapter);
			}
			
			@Override
			public void onFail(Boolean success, String error) {
				// Once the fragment is detached, getActivity returns null, so the toast is skipped
				// rather than built with no context.
				if (!isAdded())
					return;
				Toast.makeText(getActivity(), "Can't get data", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// This uses the same key-release handling as the other screens, but Back leads to
				// the home screen.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					Home.GetInstace().onViewHome();
					return true;
				} else
					return false;
			}
		});
	}
}
