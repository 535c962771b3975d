/*
 * Lets the signed-in user change their password. On submit, the three fields are validated. If
 * they pass, a change request is sent for the current user and a waiting spinner is shown. On
 * success the spinner closes and a dialog asks the user to log in again, and its OK button logs
 * out. On failure the spinner closes and the returned error is shown as a toast. The menu button
 * opens the side menu, and Back returns to the profile screen.
 */
package com.welrilia.lela.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.lela.activity.Home;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import ssoft.translator.lela.R;

public final class ChangePassFragment extends Fragment {
	EditText pass, newpass, repass;
	Button submit;
	ImageButton menu;
	ProgressDialog progress;
	/**
	 * These are filled by checkValidData from the text fields. updatePass sends s_pass and
	 * s_newpass, so the values it sends are the ones captured by the most recent validation.
	 */
	String s_pass, s_newpass, s_repass;
	BasicService basicService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chang_password, container, false);
		pass = (EditText) rootView.findViewById(R.id.edt_pass);
		newpass = (EditText) rootView.findViewById(R.id.edt_newpass);
		repass = (EditText) rootView.findViewById(R.id.edt_repass);
		submit = (Button) rootView.findViewById(R.id.btn_submit);
		menu = (ImageButton) rootView.findViewById(R.id.menuButton_changepass);
		LinearLayout root = (LinearLayout) rootView.findViewById(R.id.changpasslayout);
		Utils.setupUI(root, getActivity());
		basicService = BasicService.getInstance();
		// The click listeners touch progress only when clicked. Creating it after
		// configControlEvent is therefore fine, because it exists before any click can happen.
		configControlEvent();
		initProgressDownload();
		return rootView;
	}

	/**
	 * One spinner is built per view. It is shown on submit and dismissed in either callback.
	 */
	void initProgressDownload() {
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Waiting");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setProgress(0);
	}

	void configControlEvent() {

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String err = checkValidData();
				// An empty string means every check passed. Any other text is the message to
				// toast.
				if (err.equals("")) {
					// The spinner stays up until onFail dismisses it or onSuccess passes through
					// onLogout.
					updatePass();
					progress.show();
				} else {
					Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
				}
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Home.GetInstace().showMenu();
			}
		});
	}

	private void updatePass() {
		UserInfo user = BasicService.getInstance().currentUser;
		RestApiService.changePass(user, s_pass, s_newpass, new RestApiCallBack() {

			@Override
			public void onSuccess(Boolean success, String response, Object object) {
				onLogout();
			}

			@Override
			public void onFail(Boolean success, String error) {
				progress.dismiss();
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * check valid data: - enough field - password length - new password confirmed
	 * 
	 * @return error message, or "" if the data is valid
	 */
	String checkValidData() {
		// The checks run in order, and the first one that fails decides the message.
		s_pass = pass.getText().toString();
		s_newpass = newpass.getText().toString();
		s_repass = repass.getText().toString();// kiem tra day du thong tin

		// For example, old "abc", new "abcdef" and repeat "abcdef" give "Wrong password", because
		// the old password is only 3 characters. With old "abcdef", new "abcdef" and repeat
		// "abcdeg", the result is "Your new password is not the same".
		return (s_pass.equals("") || s_newpass.equals("") || s_repass.equals("")) ? getResources().getString(
				R.string.missing_content) : (s_pass.length() < 6) ? "Wrong password"
				: (s_newpass.length() < 6) ? "Your new password must be at least 6 characters" : (!s_newpass
						.equals(s_repass)) ? "Your new password is not the same" : "";
	}

	/**
	 * This is reached only from a successful change request.
	 */
	private void onLogout() {
		progress.dismiss();
		// dialog thong bao update thanh cong
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the OK button logs out. Closing the dialog any other way leaves the user on
				// this screen.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Home.GetInstace().onDoLogout();
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Password change success \n\n Please re-login").setPositiveButton("OK", dialogClickListener);
		AlertDialog d = builder.show();
		// The platform message view exists only once the dialog is shown, which is why
		// builder.show() comes before findViewById.
		TextView messageText = (TextView) d.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextSize(22);
		d.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The root view must be focusable and focused for its key listener to receive the Back
		// key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// It reacts only to key release, so one press causes one navigation. Returning
				// true consumes the key.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					Home.GetInstace().onViewProfile();
					return true;
				} else
					return false;
			}
		});
	}
}
