/*
 * Plain holder for a saved card: owner user id, card number, expiry month and year, billing
 * address and zipcode.
 */
package com.welrilia.lela.model;

public final class CreditCard{
	public int userId;
	public String cardNumber;
	public int expiredMonth;
	public int expiredYear;
	public String address;
	public String zipcode;

}
