/*
 * Lets a user set a new password with a reset code for the email address passed in the intent. The
 * click handler checks the connection, empty fields, the password length and that both entries
 * match, and then calls RestApiService.resetPass. A successful reply is parsed into a UserInfo,
 * stored as the current user and saved to the account store. The screen then goes to Login when
 * IsLogin is "0", or reports that the account is not verified.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welrilia.lela.model.Language;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import ssoft.translator.lela.R;

public class Resetpass extends Activity {
	Button btn_reset;
	EditText edt_pass, edt_re_pass, edt_code;
	String s_email, s_pass, s_re_pass, s_code;
	UserInfo user;
	BasicService basicservice;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pass);
		edt_code = (EditText) findViewById(R.id.edt_codereset);
		edt_pass = (EditText) findViewById(R.id.edt_passreset);
		edt_re_pass = (EditText) findViewById(R.id.edt_re_pass);
		btn_reset = (Button) findViewById(R.id.btn_submitnewpass);
		basicservice = BasicService.getInstance();

		Bundle b = getIntent().getExtras();
		// The intent must carry extras with an email, because b is used without a null check.
		s_email = b.getString("email");

		initProgresresetPass();
		setupControlEvent();
	}

	void setupControlEvent() {
		btn_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				s_code = edt_code.getText().toString();
				s_pass = edt_pass.getText().toString();
				s_re_pass = edt_re_pass.getText().toString();
				// The connection is checked first, so no field checks or messages run while
				// offline.
				if (!Utils.isInternetAvailable(Resetpass.this)) {
					showMessage(getResources().getString(R.string.missconnect));
					return;
				}
				if (s_code.equals("") || s_pass.equals("")
						|| s_re_pass.equals(""))
					showMessage(getResources().getString(
							R.string.missing_content));
				else {
					// The length rule applies only to the first password; a 5-character pair is
					// rejected before the two entries are compared.
					if (s_pass.length() < 6)
						showMessage("Password must be at least 6 characters");
					else if (s_pass.equals(s_re_pass)) {
						// A new spinner is created for each submit, and progress then points to
						// the one that the callbacks will dismiss.
						initProgresresetPass();
						progress.show();
						onSubmitPass(s_email, s_pass, s_code);
					} else
						showMessage(getResources().getString(
								R.string.passconfirm));
				}
			}
		});
	}

	void onSubmitPass(String email, String pass, String code) {

		RestApiService.resetPass(email, pass, code, new RestApiCallBack() {
			@Override
			public void onSuccess(Boolean success, String response, Object obj) {
				try {
					// Any JSON parse failure of the reply dismisses the spinner and shows "ERROR"
					// instead of a server message.
					JSONObject info = new JSONObject(response);
					onResetPass(info);
				} catch (JSONException e) {
					progress.dismiss();
					showMessage("ERROR");
				}
			}

			@Override
			public void onFail(Boolean success, String error) {
				progress.dismiss();
				showMessage(error);
			}
		});
	}

	void initProgresresetPass() {
		progress = new ProgressDialog(this);
		progress.setMessage("Reset Password");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setProgress(0);
	}

	void onResetPass(JSONObject data) {
		try {
			// Every field is read with getString, so a missing key throws and goes to the "ERROR"
			// branch below.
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
			// The saved password is the one typed on this screen; the Password value from the
			// server goes to asteriskPassword instead.
			user.userPassword = s_pass;
			user.displayName = s_name;
			user.nativeLanguage = new Language();
			user.nativeLanguage.setId(Integer.parseInt(s_langId));
			user.token = s_token;
			user.asteriskPassword=s_password;
			basicservice.currentUser = user;
			// The account is saved with the server's email and the new password before IsLogin is
			// checked, so it is stored in both outcomes.
			basicservice.SaveAcc(user.userEmail, user.userPassword, this);
			// The screen moves to Login only when IsLogin is exactly "0"; any other value keeps
			// the user here with the not-verified message.
			if (s_login.equals("0"))
				gotoLogin();
			else {
				progress.dismiss();
				showMessage("your account is not verified yet");
			}
		} catch (Exception e) {
			progress.dismiss();
			showMessage("ERROR");
		}
	}

	void gotoLogin() {
		progress.dismiss();
		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Uses the application context, so the toast does not depend on this activity staying open.
	 */
	void showMessage(String m) {
		Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();
	}

}
