/*
 * Runs the sign-up screen. It collects email, display name, password, phone and a native language,
 * checks them, sends a registration request, and on success opens the code-confirmation screen
 * with the email and password. The native-language button first fills the shared
 * `basicService.SupportLanguages` list by downloading it when that list is null or empty. It then
 * builds this screen's own `languages` items from that list and shows a pick dialog. The chosen
 * item's text and id go onto the button, and the id later becomes the registered language. Back
 * and the already-have-a-code button each ask for confirmation before leaving.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilia.lela.adapter.LanguageDialogAdapter;
import com.welrilia.lela.model.Language;
import com.welrilia.lela.model.LanguageDialog;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.service.RestApiCallBack;
import com.welrilia.lela.service.RestApiService;
import com.welrilia.lela.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import ssoft.translator.lela.R;

public class Signup extends Activity {
	Button join, nativeLanguage, already_code;
	int pos;
	TextView email, displayName, password,phone;
	/**
	 * `s_native` holds the chosen language id as text, read from the language button's tag. It is
	 * empty until a language is picked.
	 */
	String s_email, s_name, s_pass, s_phone,s_native;
	/**
	 * Dialog items are built from the shared language list only while this list is empty. Later
	 * openings reuse the same items, so the checked flags stay between openings.
	 */
	ArrayList<LanguageDialog> languages;
	/**
	 * The adapter is created on the first dialog opening and then reused over the same `languages`
	 * list.
	 */
	LanguageDialogAdapter languageAdapter;
	/**
	 * This spinner is only for the language download. Registration shows its own local dialog.
	 */
	private ProgressDialog progress;
	static RestApiService restAPI;
	static BasicService basicService;	

	/**
	 * The progress dialog and listeners are set up here, so the spinner exists before the language
	 * button can first be tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lela_activity_signup);
		languages = new ArrayList<LanguageDialog>();

		join = (Button) findViewById(R.id.btn_join);						
		email = (TextView) findViewById(R.id.edt_mail);
		displayName = (TextView) findViewById(R.id.edt_displayname);
		password = (TextView) findViewById(R.id.edt_pass);
		phone=(TextView) findViewById(R.id.edt_phone);
		nativeLanguage = (Button) findViewById(R.id.nativeLanguage);
		join = (Button) findViewById(R.id.btn_join);
		already_code = (Button) findViewById(R.id.already_code);		
		// Set up touch listener for non-text box views to hide keyboard.
		LinearLayout root = (LinearLayout) findViewById(R.id.signuplayout);
		Utils.setupUI(root, this);
		initProgressDownload();
		setupControlEvent();

	}

	void setupControlEvent() {
		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSignupClick();
			}
		});
		// The button opens the pick dialog. On the first use it may download the language list
		// first.
		nativeLanguage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing or empty shared list is replaced with a fresh empty list before the
				// download, so the callback can append into it. For example, the first tap with a
				// null list shows the spinner and downloads. A later tap with 5 entries goes
				// straight to the dialog.
				if(basicService.SupportLanguages ==null || basicService.SupportLanguages.size()==0){											
					basicService.SupportLanguages=new ArrayList<Language>();					
					progress.show();
					downloadContent();					
				}else {										
						showAvailableLanguage();					
				}
								
			}
		});
		already_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alreadyCode();				
			}
		});
	}
	/**
	 * Yes opens the already-have-a-code screen and finishes this one, so pressing back there does
	 * not return here. No only closes the prompt.
	 */
	void alreadyCode(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					
					Intent alreadycode = new Intent(Signup.this, Alreadycode.class);										
					startActivity(alreadycode);
					finish();
					break;
										
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.already_code)).setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}
	/**
	 * Connectivity is checked before any field is read. The checks then run in a fixed order: any
	 * empty field, a password under 6 characters, a phone under 9 characters, and finally the
	 * email format. Only the first failing check's message is shown. For example, password "abc12"
	 * (5 characters) with phone "123" reports only the password error.
	 */
	void onSignupClick() {
		if (!Utils.isInternetAvailable(this)) {
			Utils.showMessage(this, getResources().getString(R.string.missconnect));
			return;
		}
		try {
			s_email = email.getText().toString();
			s_pass = password.getText().toString();			
			s_name = displayName.getText().toString();
			s_phone = phone.getText().toString();
			// The tag is set only by picking an item in the language dialog. With no tag the value
			// is an empty string, which fails the empty-field check.
			s_native = nativeLanguage.getTag()!=null?nativeLanguage.getTag().toString():"";
			//region CHECK INPUT
			if (s_email.equals("") || s_pass.equals("") ||s_name.equals("") || s_phone.equals("") || s_native.equals("") ) {
				Utils.showMessage(this, getResources().getString(R.string.missing_content));
				return;
			}else if (s_pass.length() < 6) {
				Utils.showMessage(this, getResources().getString(R.string.pass_error));
				return;
			} else if (s_phone.length() < 9) {
				Utils.showMessage(this, getResources().getString(R.string.phone_error));
				return;
			}
		      else if ( !Utils.isEmailValid(s_email)) {
				Utils.showMessage(this, getResources().getString(R.string.invalidEmail));
				return;
			} 
			//endregion CHECK INPUT
			String title = getResources().getString(R.string.notice);
			String mess = getResources().getString(R.string.registering);
			// This local dialog hides the field of the same name, so both register callbacks
			// dismiss this registration dialog, not the download spinner.
			final ProgressDialog progress = ProgressDialog.show(this, title, mess, true);
			
			// Now create customer
			UserInfo user = new UserInfo();
			user.userEmail = s_email;
			user.userPassword = s_pass;
			user.phone = s_phone;
			user.displayName = s_name;
			user.nativeLanguage = new Language();
			// The tag text is parsed as an int. Any exception raised in this block is caught below
			// and only logged, with no message shown to the user.
			user.nativeLanguage.setId(Integer.parseInt(s_native));
			user.nativeLanguage.setLanguage(nativeLanguage.getText().toString());
			// On success the spinner is dismissed and the send-code notice appears. On failure the
			// server's response text is shown as the message.
			restAPI.customerRegister(user, new RestApiCallBack() {
				@Override
				public void onSuccess(Boolean success, String response, Object object) {
					progress.dismiss();
					// Show confirm code activity
					onRegisterSuccess(s_email, s_pass);
				}

				@Override
				public void onFail(Boolean success, String response) {
					Utils.showMessage(Signup.this, response);
					progress.dismiss();
				}
			});

		} catch (Exception e) {
			Log.e("", "");
		}
	}

	/**
	 * The notice has only an OK button. OK opens the confirmation screen with "email" and "pass"
	 * extras and finishes this screen. Dismissing the notice any other way leaves the user here.
	 */
	void onRegisterSuccess(final String email, final String pass) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Intent i = new Intent(Signup.this, Confirmscreen.class);
					i.putExtra("email", email);
					i.putExtra("pass", pass);
					startActivity(i);
					finish();
					break;

				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.noti_sendcode)).setPositiveButton("OK", dialogClickListener).show();

	}
	void initProgressDownload(){
		progress = new ProgressDialog(this);
		progress.setMessage("Downloading Language...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.setProgress(0);
	}
	/**
	 * Each entry of the "info" array is parsed ("LangId" as an int, "LangName" as text), appended
	 * to the shared list, and the dialog is then shown. A parse error on one entry keeps the
	 * entries added before it. For example, with 3 entries and a bad id in the second, one
	 * language stays in the list and the error message shows. A later tap then skips the download
	 * because the list is no longer empty.
	 */
	void downloadContent(){
		restAPI.getListLanguage(new RestApiCallBack() {
			
			@Override
			public void onSuccess(Boolean succes, String result, Object object) {
				// The spinner is dismissed before parsing, so it closes on both the parse-success
				// and parse-error paths.
				progress.dismiss();										
				try{
					JSONObject resultObject = new JSONObject(result);
					// there are "info" in here
					JSONArray info = resultObject.getJSONArray("info");
					for (int i = 0; i < info.length(); i++) {
						JSONObject con = info.getJSONObject(i);
						int id_s = Integer.parseInt(con.getString("LangId"));
						String lang = con.getString("LangName");
						basicService.SupportLanguages.add(new Language(id_s, lang));
					}
					
					showAvailableLanguage();
					
				}catch (Exception e) {
					Utils.showMessage(Signup.this, getResources().getString(R.string.download_error));
				}
			}

			@Override
			public void onFail(Boolean succes, String error) {
				progress.dismiss();
				Utils.showMessage(Signup.this, getResources().getString(R.string.missconnect));
			}
		});
	}

	/**
	 * Dialog items are built only while this screen's list is empty. An empty shared list shows a
	 * message and no dialog. Each call creates a new dialog but reuses the one adapter.
	 */
	void showAvailableLanguage() {
		if (languages.size() == 0) {
			// GET AVAILABLE LANGUAGE
			if(basicService.SupportLanguages==null)
				basicService.SupportLanguages=new ArrayList<Language>();
			int size = basicService.SupportLanguages.size();
			
			if (size == 0) {
				Utils.showMessage(Signup.this, getResources().getString(R.string.noti_notLanguage));
				return;
			}
			for (int i = 0; i < size; i++) {
				LanguageDialog l = new LanguageDialog(basicService.SupportLanguages.get(i));
				languages.add(l);
			}
		}
		if (languageAdapter == null)
			languageAdapter = new LanguageDialogAdapter(Signup.this, languages);
		final Dialog dialog = new Dialog(Signup.this);
		dialog.setContentView(R.layout.language_dialog);
		dialog.setTitle("Select Language");
		ListView list = (ListView) dialog.findViewById(R.id.languageList);
		list.setAdapter(languageAdapter);
		dialog.show();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// A pick writes the language name to the button text and its id to the tag, which
				// sign-up reads back. All checked flags are then cleared so that only the picked
				// item stays checked.
				nativeLanguage.setText(languages.get(position).language.toString());
				nativeLanguage.setTag(languages.get(position).id);
				for (int i = 0; i < languages.size(); i++)
					languages.get(i).isChecked = false;
				languages.get(position).isChecked = true;
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Leaving needs confirmation. Yes runs the default back behaviour, and No keeps the screen
	 * open.
	 */
	@Override
    public void onBackPressed() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                //Yes button clicked
            	Signup.super.onBackPressed();                   
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                //No button clicked
                break;
            }
        }
    };

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
	        .setNegativeButton("No", dialogClickListener).show();

    }
}
