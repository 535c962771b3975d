/*
 * Keeps the app's shared session state in one lazily created instance. This state covers the
 * current user, card, transaction and server, and two static lookup lists of languages and
 * categories. Its save and load methods store the card, the login credentials and the server
 * address in separate private SharedPreferences files. Each load returns null or an empty string
 * when nothing has been saved. Changing the server clears the lookup lists and the current user,
 * then passes the new address to the SIP and REST services.
 */
package com.welrilia.lela.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.model.Language;
import com.welrilia.lela.model.Transaction;
import com.welrilia.lela.model.TranslatorCategoryItem;
import com.welrilia.lela.model.UserInfo;

import java.util.ArrayList;

public class BasicService {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static BasicService instance;
	
	/**
	 * Static, so every caller reads and writes one shared calling state; it starts as WAITING.
	 */
	public static  CALLING_STATUS  calling_status = CALLING_STATUS.WAITING;
	
	public UserInfo currentUser;
	public CreditCard currentCreditCard;
	public boolean isRecall;
	public int currentCateID;
	public String currentTransactionID;
	public Transaction lastTransaction;
	public  String server;
	public Boolean isTest = false;
	public Boolean isAlreadycode = false;
	public String serverURL;
	public String CVC;

	private final String AUTO_LOGIN_KEY = "autologin_lelakey";
	private final String CREDITCARD_INFO = "creditcard_lelakey";
	
	/**
	 * Static lookup tables used by GetLanguageByID and GetCategoryByID; SaveServer empties both.
	 */
	public static ArrayList<Language> SupportLanguages = new ArrayList<Language>();
	public static ArrayList<TranslatorCategoryItem> SupportCategorys = new ArrayList<TranslatorCategoryItem>();
	public enum CALLING_STATUS {CALLING,WAITING}
	
	/**
	 * Linear scan that returns the first language whose id matches, or null when none does or the
	 * list is empty.
	 */
	public Language GetLanguageByID(int Id){
		Language language = null;
		for (int i = 0; i < SupportLanguages.size(); i++) {
			 language =  SupportLanguages.get(i);
			if (language.getId() == Id) {
				return language;
			}
		}
		return null; 
	}
	
	/**
	 * Same scan over the categories, matching on categoryId; returns null when nothing matches.
	 */
	public TranslatorCategoryItem GetCategoryByID(int Id){
		TranslatorCategoryItem category = null;
		for (int i = 0; i < SupportCategorys.size(); i++) {
			category =  SupportCategorys.get(i);
			if (category.categoryId == Id) {
				return category;
			}
		}
		return null; 
	}
	
	public void saveCreditCard(CreditCard card, Context context){
		// Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
		SharedPreferences pref = context.getSharedPreferences(CREDITCARD_INFO, 0);
		SharedPreferences.Editor prefEditor = pref.edit();
		
		prefEditor.putInt("userId", card.userId);
		prefEditor.putString("cardnum", card.cardNumber);
		prefEditor.putInt("expM", card.expiredMonth);
		prefEditor.putInt("expY", card.expiredYear);
		prefEditor.putString("address", card.address);
		prefEditor.putString("zipcode", card.zipcode);
		
		// commit writes synchronously and returns a success flag, which is not checked here.
		prefEditor.commit();
	}
	
	/**
	 * Missing int keys come back as -1 and missing strings as "", so a partly saved card can have
	 * -1 for its expiry.
	 */
	public CreditCard loadCreditCard(Context context){
		SharedPreferences pref = context.getSharedPreferences(CREDITCARD_INFO,0);
		int userId = pref.getInt("userId", -1);
		String cardnum = pref.getString("cardnum", "");
		int expM = pref.getInt("expM", -1);
		int expY= pref.getInt("expY", -1);
		String address = pref.getString("address", "");
		String zipcode = pref.getString("zipcode", "");
		
		// An empty card number means "no saved card", and null is returned even if other keys
		// exist.
		if (cardnum.equals(""))
			return null;
		else{
			CreditCard card = new CreditCard();
			card.userId = userId;
			card.cardNumber = cardnum;
			card.expiredMonth = expM;
			card.expiredYear = expY;
			card.address = address;
			card.zipcode = zipcode;
			return card;
		}
	}
	
	public void SaveAcc(String email, String pass, Context context){
		SharedPreferences pref = context.getSharedPreferences(AUTO_LOGIN_KEY, 0);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("accEmail", email);
		prefEditor.putString("accPass", pass);
		
		prefEditor.commit();
	}

	/**
	 * Returns only the email and password; the other UserInfo fields stay unset.
	 */
	public UserInfo LoadAcc( Context context){
		SharedPreferences pref = context.getSharedPreferences(AUTO_LOGIN_KEY,0);
		String email = pref.getString("accEmail", "");
		String pass = pref.getString("accPass", "");
		// The email alone decides whether an account was saved; an empty password still yields a
		// user.
		if (email.equals("")) {
			return null;
		}else{
			UserInfo user = new UserInfo();
			user.userEmail = email;
			user.userPassword = pass;
			return user;
		}
	}
	
	/**
	 * Persists first and then updates the in-memory field. It drops the cached languages,
	 * categories and current user, which belong to the old server, and then points the SIP and
	 * REST services at the new address.
	 */
	public void SaveServer(String ip, Context context){
		SharedPreferences pref = context.getSharedPreferences("LELA_IP_SERVER", 0);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("ip", ip);
		prefEditor.commit();
		server = ip;
		
		BasicService.SupportLanguages.clear();
		BasicService.SupportCategorys.clear();
		// This is the same object as this, because the private constructor lets getInstance create
		// only one instance.
		BasicService.getInstance().currentUser = null;
		
		SipService.getInstance().SetServer(ip);
		RestApiService.SetServer(ip);
	}
	
	/**
	 * Returns "" when no server was ever saved, and does not update the server field.
	 */
	public String LoadServer( Context context){
		SharedPreferences pref = context.getSharedPreferences("LELA_IP_SERVER",0);
		String ip = pref.getString("ip", "");
		return ip;
	}
	
	private BasicService(){
		
	}
	
	public static BasicService getInstance() {
		if (instance == null) {
			instance = new BasicService();
		}
		
		return instance;
	}
}
