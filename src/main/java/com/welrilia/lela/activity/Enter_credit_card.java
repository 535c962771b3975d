/*
 * Collects a card number, expiry month and year, address and zip code, validates them, and stores
 * a CreditCard for the current user through BasicService before moving on to Howitworkcontrol.
 * Skip goes to the same screen without saving anything. Because the back key is disabled, submit
 * and skip are the only ways to leave.
 */
package com.welrilia.lela.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.service.BasicService;
import com.welrilia.lela.utils.Utils;

import java.util.GregorianCalendar;

import ssoft.translator.lela.R;

public class Enter_credit_card extends Activity {
	EditText edt_number,edt_expM,edt_expY,edt_address,edt_zipcode;
	String s_number,s_expM,s_expY,s_address,s_zipcode;
	Button btn_submit,btn_skip;
	CreditCard creditcard;
	boolean issubmit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_credit_card);
		edt_number = (EditText)findViewById(R.id.edt_number);
		edt_expM= (EditText)findViewById(R.id.edt_expM);
		edt_expY= (EditText)findViewById(R.id.edt_expY);
		edt_address= (EditText)findViewById(R.id.edt_address);
		edt_zipcode= (EditText)findViewById(R.id.edt_zipcode);
		btn_submit = (Button)findViewById(R.id.btn_submitcre);
		btn_skip = (Button)findViewById(R.id.btn_skip);
		LinearLayout root = (LinearLayout)findViewById(R.id.entercreditlayout);
		Utils.setupUI(root, this);
		setupControlEvent();
	}
	
	/**
	 * Copies the five fields into the strings used to build the saved card; checkValidData reads
	 * the fields again on its own.
	 */
	void getInfo(){
		s_number = edt_number.getText().toString();
		s_expM = edt_expM.getText().toString();
		s_expY = edt_expY.getText().toString();
		s_address = edt_address.getText().toString();
		s_zipcode = edt_zipcode.getText().toString();
	}
	
	void setupControlEvent(){
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onsubmit();
			}
		});
		btn_skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onSkip();
			}
		});
	}
	
	void onSkip(){
		Intent i = new Intent(this,Howitworkcontrol.class);
		startActivity(i);
		finish();
	}
	
	void onsubmit(){
		if(!Utils.isInternetAvailable(this)){
			Utils.showMessage(this, getResources().getString(R.string.missconnect));
		}else{
			getInfo();
			String error = checkValidData();
			// The first failing check decides the Toast text; nothing is saved and the screen
			// stays open.
			if(!error.equals("")){
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}else{
				CreditCard creditcard = new CreditCard();
				// currentUser must already be set by a confirm screen, and its id links the card
				// to the account.
				creditcard.userId = BasicService.getInstance().currentUser.userId;
				creditcard.cardNumber = s_number;
				// Validation has already parsed both expiry fields, so these parses see numbers.
				creditcard.expiredMonth = Integer.parseInt(s_expM);
				creditcard.expiredYear = Integer.parseInt(s_expY);
				creditcard.address = s_address;
				creditcard.zipcode = s_zipcode;
				BasicService.getInstance().saveCreditCard(creditcard, this);
				Intent i = new Intent(this,Howitworkcontrol.class);
				startActivity(i);
				finish();
				
			}
		}
	}
	
	
	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	
	}
	
	// Returns an empty string when the card data is valid, otherwise the error message
	String checkValidData(){
		String s_error = "";
		String cardNum =edt_number.getText().toString();
		String expM = edt_expM.getText().toString();
		String expY = edt_expY.getText().toString();
		String zip = edt_zipcode.getText().toString();
		String adrr = edt_address.getText().toString();
		// All five fields are required, and the later checks run only when none of them is empty.
		if(cardNum.equals("") || expM.equals("") || expY.equals("") || zip.equals("") || adrr.equals("")){
			s_error = getResources().getString(R.string.missing_content);
		}else{
			try{
				// Only the length is tested: exactly 16 characters of any kind pass.
				if(cardNum.length()!=16){
				s_error = getResources().getString(R.string.card_error);
			}else if(Integer.parseInt(expM)<1||Integer.parseInt(expM)>12){
				s_error = getResources().getString(R.string.expM_error);
			}else if(Integer.parseInt(expY)<new GregorianCalendar().get(GregorianCalendar.YEAR)){
				s_error = getResources().getString(R.string.expY_error);
			}else if(Integer.parseInt(expY)==new GregorianCalendar().get(GregorianCalendar.YEAR)&&Integer.parseInt(expM)<=new GregorianCalendar().get(GregorianCalendar.MONTH)){
				s_error = getResources().getString(R.string.expM_error);
			}
			}catch(Exception e){
				s_error = getResources().getString(R.string.general_error);
			}
		}
		return s_error;
	}
}
