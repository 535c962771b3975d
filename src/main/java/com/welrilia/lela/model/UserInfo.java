/*
 * Holds the signed-in user's profile, credentials, token, activation code, call password, native
 * language and card details.
 */
package com.welrilia.lela.model;

public final class UserInfo {
	public String displayName;

	public String token;
	public String activeCode;
	public int userId;
	public String userImage;
	public String userEmail;
	public String userPassword;
	public String phone;
	public String asteriskPassword;
	
	public Language nativeLanguage;
	
	public CreditCard creditCard;
}
