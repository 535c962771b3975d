/*
 * Login screen that validates the email and password and sends them with
 * RestApiService.customerLogin. The JSON reply becomes a UserInfo that is stored as BasicService's
 * currentUser and saved with SaveAcc. When IsLogin is "1", it requests the language and category
 * lists together. The first request to finish sets isDoneOne, and the second one opens Home,
 * finishes the Splashscreen instance and closes this screen. The isLogging flag blocks a new login
 * while one is pending. Forgot-password asks for a Yes/No confirmation before switching to
 * ForgotPass.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welrilia.lela.model.Language;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssoft.translator.lela.R;

public class Login extends Activity {
	Button btn_login, btn_forgotpass;
	EditText edt_pass, edt_mail;
	BasicService basicservice;
	String s_mail, s_pass;
	/**
	 * isLogging is true from a tap until validation fails or the request returns, and every exit
	 * path clears it. isDoneOne records that one of the two downloads has finished.
	 */
	boolean isLogging = false;
	boolean isDoneOne = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.lela_activity_login);
		btn_login = (Button) findViewById(R.id.btn_join);
		btn_forgotpass = (Button) findViewById(R.id.btn_forgotpass);
		edt_mail = (EditText) findViewById(R.id.edt_maillogin);
		edt_pass = (EditText) findViewById(R.id.edt_pass);
		LinearLayout root = (LinearLayout) findViewById(R.id.loginlayout);
		Utils.setupUI(root, this);
		basicservice = BasicService.getInstance();
		setupControlEvent();
	}

	void setupControlEvent() {
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onLoginClick();
			}
		});

		btn_forgotpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onForgotpassClick();
			}
		});
	}

	void onForgotpassClick() {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					Intent i = new Intent(Login.this, ForgotPass.class);
					startActivity(i);
					finish();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you forgot password?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}

	void onLoginClick() {

		// Taps made while a login request is pending are ignored.
		if (!isLogging) {
			isLogging = true;
			if (!Utils.isInternetAvailable(Login.this)) {
				Utils.showMessage(Login.this, getResources().getString(
						R.string.missconnect));
				isLogging = false;
			} else {
				s_mail = edt_mail.getText().toString();
				s_pass = edt_pass.getText().toString();
				if (s_mail.equals("") || s_pass.equals("")) {
					Utils.showMessage(Login.this, getResources().getString(
							R.string.missing_content));
					isLogging = false;
				} else if (!Utils.isEmailValid(s_mail)) {
					Utils.showMessage(Login.this, getResources().getString(
							R.string.invalidEmail));
					isLogging = false;
				} else {
					final UserInfo user = new UserInfo();
					user.userEmail = s_mail;
					user.userPassword = s_pass;

					// Kept as a local final so each callback dismisses the dialog its own request
					// opened.
					final ProgressDialog progress = ProgressDialog.show(
							Login.this, "", "Waiting for Login...", true);
					RestApiService.customerLogin(user, new RestApiCallBack() {

						@Override
						public void onSuccess(Boolean succes, String response,
								Object object) {
							// A NumberFormatException from parseInt in onLoginSuccess is not
							// caught there, so it lands here, shows "error", and still dismisses
							// the dialog and clears isLogging.
							try {
								JSONObject info = new JSONObject(response);
								onLoginSuccess(info);
							} catch (Exception e) {
								Utils.showMessage(Login.this, "error");
							}
							progress.dismiss();

							isLogging = false;
						}

						@Override
						public void onFail(Boolean succes, String error) {
							Utils.showMessage(Login.this, error);
							progress.dismiss();
							isLogging = false;
						}
					});
				}
			}

		}

	}

	void onLoginSuccess(JSONObject data) {
		try {
			String s_userID = data.getString("UserId");
			String s_name = data.getString("DisplayName");
			String s_email = data.getString("Email");
			String s_langId = data.getString("LanguageId");
			String s_login = data.getString("IsLogin");
			String s_token = data.getString("Token");
			String s_password = data.getString("Password");
			UserInfo user = new UserInfo();
			user.userId = Integer.parseInt(s_userID);
			user.userEmail = s_email;
			// The stored password is the one the user typed; the response's Password field goes
			// into asteriskPassword instead.
			user.userPassword = s_pass;
			user.displayName = s_name;
			user.nativeLanguage = new Language();
			user.nativeLanguage.setId(Integer.parseInt(s_langId));
			user.token = s_token;
			user.asteriskPassword = s_password;
			basicservice.currentUser = user;
			basicservice.SaveAcc(user.userEmail, user.userPassword,
					Login.this);
			// Only "1" continues to the downloads; any other value, for example "0", shows
			// noti_notLogin and leaves the user on this screen.
			if (s_login.equals("1")) {
				downloadData();
			} else {
				Utils.showMessage(Login.this,
						getResources().getString(R.string.noti_notLogin));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	void downloadData() {
		// A repeated login waits for both downloads again.
		isDoneOne = false;
		// A fresh list for each download stops entries from piling up across repeated logins.
		BasicService.SupportLanguages = new ArrayList<Language>();
		RestApiService.getListLanguage(new RestApiCallBack() {

			@Override
			public void onSuccess(Boolean success, String response,
					Object object) {
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray info = obj.getJSONArray("info");
					for (int i = 0; i < info.length(); i++) {
						JSONObject con = info.getJSONObject(i);
						int id_s = Integer.parseInt(con.getString("LangId"));
						String lang = con.getString("LangName");
						BasicService.SupportLanguages.add(new Language(id_s,
								lang));

					}
					// If the categories finish first, isDoneOne is already true here and gotoMain
					// runs. Otherwise this sets it for the category callback. If either request
					// fails, or the language parsing throws, only one completion is recorded and
					// the screen stays.
					if (isDoneOne) {
						gotoMain();
					}
					isDoneOne = true;
				} catch (Exception e) {
					Utils.showMessage(Login.this, getResources().getString(
							R.string.download_error));
				}

			}

			@Override
			public void onFail(Boolean succes, String error) {
				Utils.showMessage(Login.this, getResources().getString(
						R.string.missconnect));

			}
		});
		RestApiService.getListCategory(new RestApiCallBack() {

			@Override
			public void onSuccess(Boolean success, String response,
					Object object) {
				// The category response body is not read; only its successful arrival counts
				// toward the pair.
				if (isDoneOne) {
					gotoMain();
				}
				isDoneOne = true;
			}

			@Override
			public void onFail(Boolean success, String error) {
				Utils.showMessage(Login.this, getResources().getString(
						R.string.download_error));

			}
		});
	}

	void gotoMain() {
		Intent i = new Intent(Login.this, Home.class);

		startActivity(i);
		// Finishing the splash screen and this screen leaves Home as the only screen on the back
		// stack.
		Splashscreen.getInstance().finish();

		finish();
	}
}
