/*
 * Builds endpoint strings by appending script names to one private base host, with the three
 * payment scripts appended to a payment sub-path built from that same base.
 */
package com.welrilia.lela.model;

public class ConstanceService {
	public static String IS_FIRST_RUN_KEY = "LELA_IS_FIRST_RUN_KEY";
	/**
	 * Must stay declared above every field that appends to it, because static initializers run in
	 * textual order and a later declaration would be concatenated as null.
	 */
	private static String Host = "http://192.168.1.188/restapi/";
	public static String SipHost = "192.168.1.188";
	/**
	 * The payment endpoints below are built from this value once, when the class is initialized.
	 */
	public static String PaymentHost = Host + "payment/lela/payment/";
	public static String GetLanguage = Host + "getlanguage.php";
	public static String restAPI = Host + "restapi.php";
	public static String Register = Host + "register.php";
	public static String UpdateInfo = Host + "updateuserinfo.php";
	public static String VerifyCode = Host + "verifycode.php";
	public static String FindTranslator = Host	+ "findtranslator.php";
	public static String UpdatePayment = Host + "updatepayment.php";

	public static String Authorize = PaymentHost
			+ "AuthorizePayment.php";
	public static String AuthorizeCapture = PaymentHost
			+ "AuthorizationCapture.php";
	public static String CreatePayment = PaymentHost
			+ "CreatePayment.php";
}
