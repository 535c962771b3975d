/*
 * Takes an email address, checks it in order for network, emptiness and format, and then sends it
 * through RestApiService.forgotPass while a spinner dialog is shown. On success the server's reply
 * is toasted, and the address goes to Resetpass as the "email" extra before this screen closes. On
 * failure the dialog is dismissed, the error is toasted and the user can submit again. The
 * progress dialog is built lazily on the first valid submit and reused after that.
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

import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import ssoft.translator.lela.R;

public class ForgotPass extends Activity {
	BasicService basicservice;
	EditText edt_email;
	Button btn_submit;
	/**
	 * Holds the address from the latest valid tap, which gotoresetPass forwards, so it must be set
	 * before onSubmitEmail runs.
	 */
	String s_email;
	UserInfo user;
	private ProgressDialog progress;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpass);
		edt_email = (EditText) findViewById(R.id.edt_mail);
		btn_submit = (Button) findViewById(R.id.btn_sendcode);
		setupControlEvent();
	}

	void setupControlEvent() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				s_email = edt_email.getText().toString();
				if (!Utils.isInternetAvailable(ForgotPass.this)) {
					showMessage(getResources().getString(R.string.missconnect));
				} else if (s_email.equals("")) {
					showMessage(getResources()
							.getString(R.string.missing_content));
				} else if (!Utils.isEmailValid(s_email)) {
					showMessage(getResources().getString(R.string.invalidEmail));

				} else {
					// One dialog serves every submit, so a reply always dismisses the one shown.
					if (progress == null)
						initProgresssendCode();
					progress.show();
					onSubmitEmail(s_email);
				}
				
			}
		});
	}
	void onSubmitEmail(String email) {
		
		RestApiService.forgotPass(email, new RestApiCallBack() {

			@Override
			public void onSuccess(Boolean success, String response, Object object) {
				
				showMessage(response);
				// The dialog is not dismissed here, because gotoresetPass dismisses it before
				// switching screens.
				gotoresetPass();
			}

			@Override
			public void onFail(Boolean success, String error) {
				// The screen stays open on failure, so the dialog must close here for the user to
				// retry.
				progress.dismiss();
				showMessage(error);
			}
			
		});
	}
	void initProgresssendCode() {
		
		progress = new ProgressDialog(this);
		progress.setMessage("Send Code to your email");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setProgress(0);
	}
	void gotoresetPass()
	{
		progress.dismiss();
		Intent  i = new Intent(this,Resetpass.class);
		i.putExtra("email",s_email);
		
		startActivity(i);
		// Finishing takes this screen off the back stack, so Back from Resetpass does not return
		// here.
		finish();
	}
	void showMessage(String m) {
		Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT).show();
	}
}
