/*
 * Plain record of one call: category, end-of-call amount, date, duration, needed language, tip,
 * source and destination user ids, status and id.
 */
package com.welrilia.lela.model;

public class Transaction {

	public int cateID;
	/**
	 * Boxed Float, so it stays null until it is set, unlike the int fields, which default to zero.
	 */
	public Float endcallmoney;

	public String dateCall;

	public int duration;

	public int neededLang;

	public int tip;

	public int userDES;

	public int userSRC;
	
	public String status;
	
	public String transactionId;

}
