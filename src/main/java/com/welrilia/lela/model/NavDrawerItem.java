/*
 * Holds a drawer row's title text and its icon drawable resource id.
 */
package com.welrilia.lela.model;

public final class NavDrawerItem {
	public String title;
	public int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}
}
