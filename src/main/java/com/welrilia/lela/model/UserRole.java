/*
 * Integer codes for the two user roles, client and interpreter.
 */
package com.welrilia.lela.model;

public class UserRole{
	public static int ClientRole = 1;
	public static int InterpreterRole = 2;
}
