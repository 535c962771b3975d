/*
 * Lets a user who already holds a verification code confirm it by typing an email and a four-digit
 * code, and then signs that user in. A click checks the connection and the input, shows a spinner
 * and sends the email and code to the server. A reply that parses as JSON goes to onVerifySuccess,
 * which builds the current user in the shared BasicService, saves the account and, for an active
 * account, opens card entry. The spinner lives in the progress field and is dismissed by the
 * failure callbacks and by gotoEnterCreditcard.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welrilia.lela.model.Language;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import org.json.JSONObject;

import ssoft.translator.lela.R;

public class Alreadycode extends Activity {
	
	Button btn_confirmcode;
	String s_email;
	/**
	 * Stays empty in this class, and onVerifySuccess stores it as the user's password.
	 */
	String s_pass = "";
	EditText edt_email,edt_code;
	String s_verify;
	private ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alreadycode);
		btn_confirmcode = (Button)findViewById(R.id.btn_confirmcodealready);
		edt_email = (EditText)findViewById(R.id.edt_maillconfirm);
		edt_code = (EditText)findViewById(R.id.edt_codealready);
	
		setupControlEvent();
	}
	
	void setupControlEvent(){
		btn_confirmcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!Utils.isInternetAvailable(Alreadycode.this)){
					Utils.showMessage(Alreadycode.this, getResources().getString(R.string.missconnect));
				}else{
					s_verify = edt_code.getText().toString();
					s_email = edt_email.getText().toString();
					// Empty fields are rejected before the code length is checked, so "" gets the
					// missing-content message and "12345" gets the wrong-code one.
					if(s_email.equals("") || s_verify.equals("")){
						Utils.showMessage(Alreadycode.this, getResources().getString(R.string.missing_content));
					}else if(s_verify.length()==4){
						// A new dialog is built on each valid submit and kept in progress, where
						// the callbacks can dismiss it.
						initProgressDownload();
						progress.show();
						onSubmitVerifyCode(s_verify);
					}else{
						Utils.showMessage(Alreadycode.this, getResources().getString(R.string.misscode));
					}
				}
			}
		});
	}
	
	void initProgressDownload(){
		progress = new ProgressDialog(this);
		progress.setMessage("Confirmcode...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setProgress(0);
	}
	
	void onSubmitVerifyCode(String code){
		RestApiService.customerConfirmCode(s_email, code, new RestApiCallBack() {
			
			@Override
			public void onSuccess(Boolean success, String response, Object object) {
				try{
					JSONObject o =new JSONObject(response);
					onVerifySuccess(o);
				}
				catch(Exception e)
				{
					// Only a reply that is not a JSON object ends up here, because onVerifySuccess
					// catches its own exceptions.
					Utils.showMessage(Alreadycode.this,"error");
					progress.dismiss();
				}
			}
			
			@Override
			public void onFail(Boolean succes, String error) {
				try{
					Utils.showMessage(Alreadycode.this, error);
					progress.dismiss();
				}
				catch(Exception e)
				{}
			}
		});
	}

	void onVerifySuccess(JSONObject data){
		try {
			String s_userID = data.getString("UserId");
			String s_displayname = data.getString("DisplayName");
			// This local hides the field, so the email that is stored is the one the server
			// returns, not the text the user typed.
			String s_email = data.getString("Email");
			String s_langID = data.getString("LanguageId");
			String s_token = data.getString("Token");
			String s_login = data.getString("IsActive");
			String s_password = data.getString("Password");
			
			UserInfo user = new UserInfo();
			// parseInt throws on a non-numeric id, and the catch below then only prints the trace
			// before currentUser has been replaced.
			user.userId = Integer.parseInt(s_userID);
			user.userEmail = s_email;
			user.userPassword = s_pass;
			user.displayName = s_displayname;
			user.nativeLanguage = new Language();
			user.nativeLanguage.setId(Integer.parseInt(s_langID));
			user.token = s_token;
			user.asteriskPassword = s_password;
			BasicService.getInstance().currentUser = user;
			BasicService.getInstance().SaveAcc(user.userEmail, user.userPassword, this);
			// Only the exact string "1" counts as active; any other value shows the not-logged-in
			// notice and does not navigate.
			if(s_login.equals("1")){
				gotoEnterCreditcard();
			}else{
				Utils.showMessage(this,getResources().getString(R.string.noti_notLogin));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void gotoEnterCreditcard(){
		progress.dismiss();
		BasicService.getInstance().isAlreadycode = true;
		Intent i = new Intent(this,Enter_credit_card.class);
		startActivity(i);
		// Finishing the splash screen through its static instance, together with this activity,
		// leaves neither one on the back stack beneath card entry.
		Splashscreen.getInstance().finish();
        finish();
	}
	
	
}
