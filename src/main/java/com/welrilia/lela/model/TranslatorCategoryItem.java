/*
 * Describes one translation category with an id, a name, an icon, a price per block of minutes, a
 * selection flag and an image path, and formats its price for display.
 */
package com.welrilia.lela.model;

import android.annotation.SuppressLint;

public final class TranslatorCategoryItem{
    public int categoryId;
	public String categoryName;
	public String icon;
	public double price;
	/**
	 * Defaults to one minute, so getStringPrice shows a per-minute price unless this is changed.
	 */
	public double minute = 1;
	public boolean isChecked;
	public String imagePath;
	
	public int getId(){
		return categoryId;
	}
	public void setId(int id){
		categoryId = id;
	}

	public TranslatorCategoryItem() {};

	public TranslatorCategoryItem(int cateID, String categoryName, String icon, double price) {
		super();
		this.categoryId = cateID;
		this.categoryName = categoryName;
		this.icon = icon;
		this.price = price;
	}

	/**
	 * Copies the id, name, icon and price but not minute or imagePath, so the copy keeps minute at
	 * 1 and imagePath at null, and it always starts unchecked.
	 */
	public TranslatorCategoryItem(TranslatorCategoryItem cate) {
		super();
		this.categoryId = cate.categoryId;
		this.categoryName = cate.categoryName;
		this.icon = cate.icon;
		this.price = cate.price;
		this.isChecked = false;
	}
	/**
	 * Formats with the device's default locale, so the decimal separator follows the device
	 * settings.
	 */
	@SuppressLint("DefaultLocale")
	public String getStringPrice(){
		// Rounds the price to one decimal and the minutes to a whole number. Example: price 2.45
		// and minute 1 give "$2.5/1 minute" on a locale that uses a dot.
		return String.format("$%.1f/%.0f minute", this.price, this.minute);
	}
}
