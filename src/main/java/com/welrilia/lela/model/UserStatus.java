/*
 * Integer codes from 1 to 5 for a user's presence and call state.
 */
package com.welrilia.lela.model;

public class UserStatus {
	public static int Offline = 1;
	public static int Online = 2;
	public static int WatingConnection = 3;
	public static int RequestConnection = 4;
	public static int Calling = 5;
}
