/*
 * Plain holder for a promotion's title and its date, which is kept as text.
 */
package com.welrilia.lela.model;

public final class Promotion {
	public String promotionTitle;
	public String promotionDate;
}
