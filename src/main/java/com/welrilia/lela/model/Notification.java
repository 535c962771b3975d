/*
 * Plain holder for a notification's title and its date, which is kept as text.
 */
package com.welrilia.lela.model;

public final class Notification{
	public String notificationTitle;
	public String notificationDate;
}
