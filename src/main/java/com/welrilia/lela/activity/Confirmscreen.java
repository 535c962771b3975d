/*
 * Confirms a newly registered account. The email and password arrive as Intent extras, the user
 * types the four-digit code, and the server's reply becomes the current user in BasicService. For
 * an active account it then requests the supported-language list and the category list together,
 * and isDoneOne lets whichever reply arrives second open card entry. The progress dialog created
 * at submit stays up through both downloads, and gotoMain or the failure handlers dismiss it.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ssoft.translator.lela.R;

public class Confirmscreen extends Activity {
    private ProgressDialog progress;
    Button btn_confirmcode;
    String s_email;
    String s_pass;
    String s_verify;
    EditText edt_code;
    BasicService basicservice;
    RestApiService restAPI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basicservice = BasicService.getInstance();
        setContentView(R.layout.activity_confirmscreen);
        btn_confirmcode = (Button)findViewById(R.id.btn_confirmcode);
        edt_code = (EditText)findViewById(R.id.edt_code);
        // getExtras() must return a non-null bundle, so starting this screen without extras throws
        // here.
        s_email = getIntent().getExtras().getString("email");
        // Kept so it can be stored as the account password once the code is confirmed.
        s_pass = getIntent().getExtras().getString("pass");
        setupControlEvent();
    }
    
    void setupControlEvent(){
        btn_confirmcode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	if(!Utils.isInternetAvailable(Confirmscreen.this)){
            		Utils.showMessage(Confirmscreen.this, getResources().getString(R.string.missconnect));
            	}else{
            		s_verify = edt_code.getText().toString();
                    // Only the length is checked, so any four characters are sent; an empty entry
                    // also gets the wrong-code message.
                    if(s_verify.length()==4){
                        initProgressDownload();
                        progress.show();
                        onSubmitVerifyCode(s_verify);
                    }else{
                        Utils.showMessage(Confirmscreen.this, getResources().getString(R.string.misscode));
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
        // The email comes from the Intent and is not typed again, so the code is checked against
        // the account that was just registered.
        RestApiService.customerConfirmCode(s_email, code, new RestApiCallBack() {
            
            @Override
            public void onSuccess(Boolean success, String response, Object object) {
                try{
                    JSONObject o =new JSONObject(response);
                    onVerifySuccess(o);
                }
                catch(Exception e)
                {
                    // Only a reply that is not a JSON object reaches this path; it shows a generic
                    // error and closes the spinner.
                    Utils.showMessage(Confirmscreen.this,"error");
                    progress.dismiss();
                }
            }
            
            @Override
            public void onFail(Boolean succes, String error) {
                try{
                    Utils.showMessage(Confirmscreen.this, error);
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
            // This local hides the field, so the saved email comes from the server reply while the
            // password is the one passed in the Intent.
            String s_email = data.getString("Email");
            String s_langID = data.getString("LanguageId");
            String s_token = data.getString("Token");
            String s_login = data.getString("IsActive");
            String s_password = data.getString("Password");
            
            UserInfo user = new UserInfo();
            user.userId = Integer.parseInt(s_userID);
            user.userEmail = s_email;
            user.userPassword = s_pass;
            user.displayName = s_displayname;
            user.nativeLanguage = new Language();
            user.nativeLanguage.setId(Integer.parseInt(s_langID));
            user.token = s_token;
            user.asteriskPassword = s_password;
            // The user becomes the shared current user and the account is saved whatever IsActive
            // holds; only the next step depends on that value.
            basicservice.currentUser = user;
            basicservice.SaveAcc(user.userEmail, user.userPassword, this);
            if(s_login.equals("1")){
                downloadData();
            }else{
                Utils.showMessage(this,getResources().getString(R.string.noti_notLogin));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void downloadData(){
        // The list is replaced rather than added to, so confirming again does not duplicate
        // languages.
        BasicService.SupportLanguages = new ArrayList<>();
        // A repeated confirm waits for both downloads again.
        isDoneOne = false;
        RestApiService.getListLanguage(new RestApiCallBack() {
            
            @Override
            public void onSuccess(Boolean success, String response, Object object) {
                try{
                    JSONObject json;
                    json= new JSONObject(response);
                    // Each entry of info needs the string keys LangId and LangName; for example
                    // {"LangId":"3","LangName":"English"} adds Language(3, "English"). A
                    // non-numeric id or a missing key jumps to the catch.
                    JSONArray info = json.getJSONArray("info");
                    for(int i= 0;i< info.length(); i++)
                    {
                        JSONObject con = info.getJSONObject(i);
                        int id_s=  Integer.parseInt(con.getString("LangId"));
                        String lang = con.getString("LangName");
                        BasicService.SupportLanguages.add(new Language(id_s, lang));
                    }
                    // Example: if the category reply came first it set isDoneOne, so this check
                    // calls gotoMain; if languages arrive first, they only set the flag.
                    if(isDoneOne)
                        gotoMain();
                    isDoneOne =true;
                }catch(Exception e){
                    // A parse error leaves the flag unset when languages answer first, so a later
                    // category reply only sets it and the screen stays here with the error shown.
                    progress.dismiss();
                    Utils.showMessage(Confirmscreen.this, getResources().getString(R.string.download_error));
                }
            }
            
            @Override
            public void onFail(Boolean succes, String error) {
                progress.dismiss();
                Utils.showMessage(Confirmscreen.this, getResources().getString(R.string.missconnect));
            }
        });
        RestApiService.getListCategory(new RestApiCallBack() {
            
            @Override
            public void onSuccess(Boolean success, String response, Object object) {
                // The category body is never read; only the arrival of the reply counts toward the
                // pair.
                if(isDoneOne)
                    gotoMain();
                isDoneOne = true;
            }
            
            @Override
            public void onFail(Boolean success, String error) {
                progress.dismiss();
                Utils.showMessage(Confirmscreen.this, getResources().getString(R.string.download_error));
            }
        });
    }
    // Set once the first of the two downloads finishes; the second one opens the next screen
    boolean isDoneOne = false;
    /**
     * Opens card entry, then finishes the splash screen and this activity so that neither stays
     * beneath it.
     */
    void gotoMain(){
        progress.dismiss();
        Intent i = new Intent(this,Enter_credit_card.class);
        startActivity(i);
        Splashscreen.getInstance().finish();
        finish();
    }
}
