/*
 * Runs the entry screen. It applies the saved or default server address, slides the logo up and
 * reveals the login and register buttons, and tries to log in with a stored account. A login whose
 * "IsLogin" is "1" stores the user in `BasicService`, then requests languages and categories at
 * the same time. `isDoneOne` lets whichever of those two succeeds second open the home screen. A
 * settings dialog changes the server address, and back must be pressed twice within two seconds to
 * exit. `instance` is set at the end of `onCreate`, and `gotoMain` finishes the screen through it.
 */
package com.welrilia.lela.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.welrilia.lela.model.Language;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.service.SipService;
import com.welrilia.lela.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssoft.translator.lela.R;

public class Splashscreen extends Activity {
	private Button btn_login, btn_register;
	private ImageView mLogo;
	private BasicService basicservice;
	private ImageButton setting;
	/* Demo-related attributes */
	private Spinner demoMainAccSpinner;
	private LinearLayout demoMainContainer;
	ProgressDialog progress;
	String s_pass,s_mail;
	
	/**
	 * The flag acts as a two-step counter for the parallel downloads. The first success sets it,
	 * and the second sees it already true and opens the home screen. For example, if categories
	 * finish first, the language success that follows navigates.
	 */
	boolean isDoneOne=false;
	/**
	 * This is true only during the 2000 ms after a first back press.
	 */
	boolean doubleBackToExitPressedOnce=false;

	private static Splashscreen instance;

	public static Splashscreen getInstance() {
		return instance;
	}

	/**
	 * The server is set before `autoLogin` sends its request. The progress dialog is built before
	 * `autoLogin`, because `autoLogin` shows it straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lela_activity_splash_screen);

		initServerInfo();
		basicservice =BasicService.getInstance();
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_login = (Button) findViewById(R.id.btn_login);
		mLogo = (ImageView) findViewById(R.id.mainLogoImageView);
		setting=(ImageButton) findViewById(R.id.setting);
		demoMainContainer = (LinearLayout) findViewById(R.id.demoMainContainer);
		demoMainAccSpinner = (Spinner) findViewById(R.id.demoMainAccSpinner);
		setupControlEvent();
		doAnimate();
		initProgressDownload();
		autoLogin();
		instance = this;
	}
	void initProgressDownload(){
		progress = new ProgressDialog(this);		
		progress.setMessage("Waiting to Login...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);		
		// The dialog cannot be cancelled, so it stays up until login or the downloads end, succeed
		// or fail.
		progress.setCancelable(false);
		progress.setProgress(0);
	}
	/**
	 * An empty saved address is replaced by a default. A saved address is applied to the service,
	 * SIP and REST.
	 */
	void initServerInfo(){
		String sv=BasicService.getInstance().LoadServer(this);
		if(sv.equals("")){
			// SaveServer also hands the address to SIP and REST.
			BasicService.getInstance().SaveServer("203.0.113.10",this);
		}else{
			BasicService.getInstance().server=sv;
			SipService.getInstance().SetServer(sv);
			RestApiService.SetServer(sv);
		}
	}
	/**
	 * The spinner shows before the stored account loads. With no stored account it closes
	 * silently. With an empty or invalid stored email or password it closes with a message and no
	 * request is sent.
	 */
	void autoLogin(){
		progress.show();
		UserInfo u =BasicService.getInstance().LoadAcc(this);
		if(u==null){		
			progress.dismiss();
		}
		else {
			// The stored credentials are kept in fields because `onLoginSuccess` later puts
			// `s_pass` into the user object.
			s_mail=u.userEmail;
			s_pass=u.userPassword;
			if (s_mail.equals("") || s_pass.equals("")) {
				progress.dismiss();
				Utils.showMessage(this, getResources().getString(R.string.missing_content));
				return;
			} else if (!Utils.isEmailValid(s_mail)) {
				progress.dismiss();
				Utils.showMessage(this, getResources().getString(R.string.invalidEmail));
				return;
			}
			UserInfo user = new UserInfo();
			user.userEmail = s_mail;
			user.userPassword = s_pass;
			// A response that is not valid JSON, or any exception escaping `onLoginSuccess` (such
			// as a bad number), ends in the generic "error" message.
			RestApiService.customerLogin(user, new RestApiCallBack() {
				@Override
				public void onSuccess(Boolean succes, String result, Object object) {
					try {
						JSONObject info = new JSONObject(result);
						onLoginSuccess(info);
					} catch (Exception e) {
						progress.dismiss();
						Utils.showMessage(Splashscreen.this, "error");
					}
				}

				@Override
				public void onFail(Boolean succes, String error) {
					progress.dismiss();
					Utils.showMessage(Splashscreen.this, error);
					
				}
			});
		}
		
	}
	/**
	 * Seven string fields are read, and a missing one raises `JSONException`, which shows "error".
	 * The password stored on the user is the one from the saved account. The response's "Password"
	 * becomes the `asteriskPassword` instead. The current user is stored before "IsLogin" is
	 * checked. For example, "0" keeps the user but shows the not-verified message and downloads
	 * nothing.
	 */
	void onLoginSuccess(JSONObject data) {
		String s_userID, s_langId, s_name, s_email, s_login,s_token,s_password;
		try {
			s_userID = data.getString("UserId");
			s_name = data.getString("DisplayName");
			s_email = data.getString("Email");			
			s_langId = data.getString("LanguageId");
			s_login = data.getString("IsLogin");
			s_token=data.getString("Token");
			s_password=data.getString("Password");
			UserInfo user = new UserInfo();
			user.userId = Integer.parseInt(s_userID);
			user.userEmail = s_email;
			user.userPassword = s_pass;
			user.displayName = s_name;
			user.nativeLanguage = new Language();
			user.nativeLanguage.setId(Integer.parseInt(s_langId));			
			user.token=s_token;
			user.asteriskPassword=s_password;
			//set value
			
			basicservice.currentUser=user;						
			if (s_login.equals("1")) {
				downloadData();	
			} else {
				progress.dismiss();
				Utils.showMessage(Splashscreen.this, "your account is not verified yet");
			}
			
		} catch (JSONException e) {
			progress.dismiss();
			Utils.showMessage(Splashscreen.this, "error");
		}
	}
	
	/**
	 * The shared language list is reset before both requests start. A failure in either request,
	 * or a language parse error, closes the spinner with a message. A failure never sets
	 * `isDoneOne`, so the home screen does not open.
	 */
	void downloadData(){		
		BasicService.SupportLanguages=new ArrayList<Language>();
		// Download list of languages
		RestApiService.getListLanguage(new RestApiCallBack() {
			
			@Override
			public void onSuccess(Boolean succes, String result, Object object) {
									
				try{
					JSONObject resultObject = new JSONObject(result);
					// there are "info" in here
					JSONArray info = resultObject.getJSONArray("info");
					for (int i = 0; i < info.length(); i++) {
						JSONObject con = info.getJSONObject(i);
						int id_s = Integer.parseInt(con.getString("LangId"));
						String lang = con.getString("LangName");
						BasicService.SupportLanguages.add(new Language(id_s, lang));
					}
					if(isDoneOne)
						gotoMain();
					isDoneOne=true;
				}catch (Exception e) {
					progress.dismiss();
					Utils.showMessage(Splashscreen.this, getResources().getString(R.string.download_error));
				}
			}

			@Override
			public void onFail(Boolean succes, String error) {								
				progress.dismiss();
				Utils.showMessage(Splashscreen.this, getResources().getString(R.string.missconnect));
			}
		});
		// Download list of categories
		RestApiService.getListCategory(new RestApiCallBack() {
			
			// The category result is not parsed. Only its success counts toward navigation.
			@Override
			public void onSuccess(Boolean succes, String result, Object object) {												
				if(isDoneOne)
					gotoMain();
				isDoneOne=true;					               
			}

			@Override
			public void onFail(Boolean succes, String error) {								
				progress.dismiss();
				Utils.showMessage(Splashscreen.this, getResources().getString(R.string.download_error));
			}
		});
	}
	/**
	 * The splash screen is finished through the static instance after the home screen starts, so
	 * back from there does not return here.
	 */
	void gotoMain(){
		progress.dismiss();
		Intent i = new Intent(Splashscreen.this, Home.class);
		startActivity(i);
		getInstance().finish();
	}
	void setupControlEvent() {
		// The two buttons are null-checked before listeners are attached. The settings button is
		// used without a check.
		if (btn_register != null) {
			btn_register.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent Signup = new Intent(Splashscreen.this, Signup.class);
					startActivity(Signup);

				}

			});
		}
		if (btn_login != null) {
			btn_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent Login = new Intent(Splashscreen.this, Login.class);
					startActivity(Login);

				}

			});
		}
		setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onSetting();
			}
		});
	}
	void onSetting(){
		final Dialog dialog=new Dialog(Splashscreen.this);
		dialog.setContentView(R.layout.setting_dialog);
		// An outside touch does not close the dialog, so it closes through Update or back.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("Setting");
		final EditText edt=(EditText) dialog.findViewById(R.id.server);
		Button update=(Button)dialog.findViewById(R.id.btn_update);
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newSV=edt.getText().toString();
				String ss=BasicService.getInstance().LoadServer(Splashscreen.this);
				// "Unchanged" is judged against the saved address. An address containing "test"
				// only redirects REST calls and is neither saved nor given to SIP. Any other
				// address is applied to REST, storage and SIP. Only a change reports success.
				if(newSV.equals(ss))
					Utils.showMessage(Splashscreen.this, "Nothing changed");
				else if(newSV.contains("test"))
					RestApiService.SetServer(newSV);
				else {
					RestApiService.SetServer(newSV);
					BasicService.getInstance().SaveServer(newSV,Splashscreen.this);
					SipService.getInstance().SetServer(newSV);					
				}									
				
				if(!newSV.equals(ss))
					Utils.showMessage(Splashscreen.this, "Success");
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The address is saved only when it differs from the stored one. An equal address only shows
	 * "Nothing changed".
	 */
	void updateServer(String newSV){
		BasicService basicService = BasicService.getInstance();
		String ss=basicService.LoadServer(this);
		if(newSV.equals(ss)){
			Utils.showMessage(this, "Nothing changed");
			return;
		}else {
			basicService.SaveServer(newSV,this);
		}
		
		
	}
		
	/**
	 * The first press sets the flag and shows a hint. A second press within 2000 ms runs the
	 * default back. For example, presses at 0 s and 1.5 s exit. Presses at 0 s and 2.5 s show the
	 * hint again, because the delayed task has already cleared the flag.
	 */
	@Override
	public void onBackPressed() {				   
			if (doubleBackToExitPressedOnce) {
	           super.onBackPressed();
	           return;
	       }
	       this.doubleBackToExitPressedOnce = true;
	       
	       Utils.showMessage(this, "Please click BACK again to exit");
	       new Handler().postDelayed(new Runnable() {
	       @Override
	       public void run() {
	    	   doubleBackToExitPressedOnce = false;
	    	   }
	       	}, 2000);		
	}

	/**
	 * After a 500 ms delay, the logo moves up by a quarter of the display height over 1000 ms. For
	 * example, a height of 1920 moves it 480 pixels up. When the move ends, the listener raises
	 * both buttons' alpha to 1.
	 */
	private void doAnimate() {
		Display md = getWindowManager().getDefaultDisplay();
		int h = md.getHeight() / 4;
		mLogo.animate().setDuration(1000).setStartDelay(500).translationY(-h).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				btn_register.animate().alpha(1);
				btn_login.animate().alpha(1);
				// The logo's animator keeps its listener between animations. Clearing it stops
				// later logo animations from running this end handler again.
				mLogo.animate().setListener(null);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

}
