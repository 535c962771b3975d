/*
 * Holds one rating entry: a numeric rate, a free-text remark and a transaction id, which default
 * to zero, empty text and zero.
 */
package com.welrilia.lela.model;

public final class Comment {
	public double numberOfRate= 0;
	public String comment = "";
	public int transactionId = 0;
	@Override
	public String toString() {
		return super.toString();
	}
}
