/*
 * Sends the app's client-side requests to a remote REST backend and turns each JSON reply into a
 * RestApiCallBack result. Most methods POST a form to serverURL, with an "action" code that picks
 * the server operation, usually with userid and token; the payment methods post to separate
 * Capture.php and Payment.php URLs. Each anonymous handler parses the reply, mostly checking a
 * "status" field, and calls onSuccess with a message and an optional object, or onFail with text
 * from "msg", a fixed string or the raw body. SetServer must run first, because server and
 * serverURL stay null until it does. Every request shares one static client, and each posting
 * method sets that client's timeout just before it posts.
 */
package com.welrilia.lela.service;

import android.annotation.SuppressLint;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrilia.lela.model.Comment;
import com.welrilia.lela.model.CreditCard;
import com.welrilia.lela.model.Transaction;
import com.welrilia.lela.model.TranslatorCategoryItem;
import com.welrilia.lela.model.UserInfo;
import com.welrilia.lela.model.UserRole;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * define all APIs required during translation process
 */
@SuppressLint("NewApi")
public final class RestApiService {
	/**
	 * Path segment placed between "/api/payment/" and the script name in the URLs built by
	 * authorizeUserAccount and createPayment.
	 */
	static String Version_api = "v2";
	/**
	 * Shared by every method; timeouts set by one call stay on this client until the next method
	 * sets its own.
	 */
	static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// Every request shares the client's one HttpContext, where the HTTP client keeps the
		// request's connection, so two requests at once can pick up each other's: one at a time.
		client.setThreadPool((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
	}
	
	static String server;
	/**
	 * Target of every action-coded request; built only by SetServer.
	 */
	static String serverURL;
	/**
	 * Also rebuilds BasicService's serverURL, but from BasicService's own server field, not from
	 * sv, so that field must already hold the host for the two URLs to match.
	 */
	public static void SetServer(String sv){
		server = sv;
		serverURL = "http://"+server+"/api/restapi.php";
		BasicService.getInstance().serverURL = "http://"+BasicService.getInstance().server+"/api/restapi.php";
	}
	/**
	 * Action 1 with the client role; u.nativeLanguage is dereferenced here, on the caller's
	 * thread, so it must be set before the call.
	 */
	public static void customerRegister(final UserInfo u,final RestApiCallBack callback) {
		RequestParams params = new RequestParams();
		params.put("action", "1");
		params.put("role", "" + UserRole.ClientRole);
		params.put("email", u.userEmail);
		params.put("pass", u.userPassword);
		params.put("name", u.displayName);
		params.put("nativeLanguage", String.valueOf(u.nativeLanguage.getId()));
		params.put("phone", u.phone);
		client.setTimeout(10000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {// call backs
				// JSON Object
				try {
					JSONObject json = new JSONObject(response);
					String status = json.getString("status");
					// getString throws when a key is absent, so a reply without "status" goes to
					// the catch and reports "JSONexception" rather than reaching this test.
					if (status == null || !status.equals("ok")) {
						// A non-ok reply without "msg" also throws here and ends in the catch
						// block.
						String err = json.getString("msg");
						if (err != null)
							callback.onFail(false, err);
						return;
					}
					// Hands back the whole raw reply text; the caller parses any account data from
					// it.
					callback.onSuccess(true, response, null);
				} catch (Exception e) {
					callback.onFail(false, "JSONexception");
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				// Transport or HTTP-error path; content is the response body, which may be null
				// when no body arrived.
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 22; on success the message is empty and no object is passed.
	 */
	public static void customerLogout(final UserInfo u,final RestApiCallBack callback) {

		RequestParams params = new RequestParams();
		params.put("role", "" + UserRole.ClientRole);
		params.put("action", "22");
		params.put("userid", "" + u.userId);
		params.put("token", u.token);
		client.setTimeout(10000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {// call backs
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status != null && status.equals("ok"))
						callback.onSuccess(true, "", null);
					else
						callback.onFail(false, o.getString("msg"));

				} catch (Exception e) {
					// Passes the exception's own text, so a missing "msg" on a non-ok reply
					// reports as a JSONException string.
					callback.onFail(false, e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 2; on an ok reply the "info" value is passed as the message string for the caller to
	 * parse.
	 */
	public static void customerLogin(final UserInfo u,final RestApiCallBack callback) {
		RequestParams params = new RequestParams();
		params.put("role", "" + UserRole.ClientRole);
		params.put("action", "2");
		params.put("email", u.userEmail);
		params.put("pass", u.userPassword);
		client.setTimeout(10000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {// call backs
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status != null && status.equals("ok"))
						callback.onSuccess(true, o.getString("info"), null);
					else {
						String err = o.getString("msg");
						if (err != null)
							callback.onFail(false, err);
					}

				} catch (Exception e) {
					// Every parse problem, including a missing "status" or "msg", collapses to
					// this fixed text.
					callback.onFail(false, "Can not Login");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 3; uses a 20 second timeout, double that of most other calls.
	 */
	public static void customerConfirmCode(String email, String confirmCode,
			final RestApiCallBack callback) {

		RequestParams params = new RequestParams();
		params.put("role", "" + UserRole.ClientRole);
		params.put("action", "3");
		params.put("email", email);
		params.put("code", confirmCode);
		client.setTimeout(20000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {// call backs
				// JSON Object
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status != null && status.equals("ok"))
						callback.onSuccess(true, o.getString("info"), null);
					else {
						String err = o.getString("msg");
						if (err != null)
							callback.onFail(false, err);
					}

				} catch (Exception e) {
					callback.onFail(false, "Can not Verify");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 4; userid is taken from creditCard.userId while the token comes from u.
	 */
	public static void addCreditCard(final UserInfo u,CreditCard creditCard,
			final RestApiCallBack callback) {
		RequestParams params = new RequestParams();
		params.put("action", "4");
		params.put("userid", "" + creditCard.userId);
		params.put("token", u.token);
		params.put("cardnum", creditCard.cardNumber);
		params.put("expM", "" + creditCard.expiredMonth);
		params.put("expY", "" + creditCard.expiredYear);
		params.put("address", creditCard.address);
		params.put("zipcode", creditCard.zipcode);
		client.setTimeout(10000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {// call backs
				// JSON Object
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status != null && status.equals("ok"))
						callback.onSuccess(true, "", null);
					else
						callback.onFail(false, status);
				} catch (Exception e) {
					// An unparseable reply is passed through as the failure text.
					callback.onFail(false, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 5; here userid comes from u, unlike addCreditCard.
	 */
	public static void updateCreditCard(final UserInfo u, 
			CreditCard creditCard, final RestApiCallBack callback) {
		RequestParams params = new RequestParams();
		params.put("action", "5");
		params.put("cardnum", creditCard.cardNumber);
		params.put("expM", "" + creditCard.expiredMonth);
		params.put("expY", "" + creditCard.expiredYear);
		params.put("zipcode", creditCard.zipcode);
		params.put("address", creditCard.address);
		params.put("userid", "" + u.userId);
		params.put("token", u.token);
		client.setTimeout(10000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {// call backs
				try {
					// The reply is not parsed, so any HTTP success, whatever its "status", reaches
					// onSuccess with the raw body and the caller must inspect it.
					callback.onSuccess(true, response, null);
				} catch (Exception e) {
					callback.onFail(false, "invalid return value");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 7; the shared category list is replaced with an empty one before sending, so readers
	 * see it empty while the request is in flight.
	 */
	public static void getListCategory(final RestApiCallBack callback) {
		BasicService.SupportCategorys = new ArrayList<TranslatorCategoryItem>();
		RequestParams params = new RequestParams();
		params.put("action", "7");
		client.setTimeout(10000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {// call backs
				try {
					JSONArray info = new JSONObject(response)
							.getJSONArray("info");
					for (int i = 0; i < info.length(); i++) {
						TranslatorCategoryItem item = new TranslatorCategoryItem();
						JSONObject category = info.getJSONObject(i);
						String id = category.getString("id");
						String name = category.getString("Name");
						String price = category.getString("Price");
						String minutes = category.getString("Minute");
						String image = category.getString("ImagePath");
						// A non-numeric id, Price or Minute throws, stopping the loop and sending
						// the caller to onFail.
						item.categoryId = Integer.parseInt(id);
						item.categoryName = name;
						item.price = Double.parseDouble(price);
						item.minute = Double.parseDouble(minutes);
						item.imagePath = image;

						// Rows are appended as they parse, so a failure on a later row leaves the
						// earlier ones in the list; for example, with three rows and a bad Price
						// in the second, the list holds one item and onFail is called.
						BasicService.SupportCategorys.add(item);
					}
				} catch (Exception e) {
					callback.onFail(false, "invalid return value");
					return;
				}
				// Reached only when every row parsed; the list itself is read from BasicService,
				// not passed here.
				callback.onSuccess(true, response, null);
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 9 with the client role; the result is an ArrayList of Transaction given as the
	 * callback's third argument.
	 */
	public static void getListTransaction( 
			final UserInfo u, final RestApiCallBack callback) {
		RequestParams params = new RequestParams();
		params.put("action", "9");
		params.put("userid", "" + u.userId);
		params.put("token", u.token);
		params.put("role", "" + UserRole.ClientRole);
		client.setTimeout(10000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {// call backs

				try {
					JSONArray info = new JSONObject(response)
							.getJSONArray("info");
					ArrayList<Transaction> ts = new ArrayList<Transaction>();
					for (int i = 0; i < info.length(); i++) {
						// Per-row try: a row with a missing field or non-numeric value is skipped
						// without notice, so the list can be shorter than "info".
						try {
							// JSON Object
							JSONObject row = info.getJSONObject(i);
							String ID = row.getString("Id");
							// userSRC is filled from the "UserDes" field of the reply.
							String userSRC = row.getString("UserDes");
							String duration = row.getString("Duration");
							String dateCall = row.getString("CreateDate");

							Transaction t = new Transaction();
							t.transactionId = ID;
							t.userSRC = Integer.parseInt(userSRC);
							t.duration = Integer.parseInt(duration);
							t.dateCall = dateCall;

							ts.add(t);
						} catch (Exception ex) {

						}

					}
					// Reached even if every row was skipped, giving an empty list.
					callback.onSuccess(true, "", ts);
				} catch (Exception ex) {
					callback.onFail(false, ex.toString());
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});

	}

	/**
	 * Action 8; the raw reply is handed over unparsed, so decoding the language list is left to
	 * the caller.
	 */
	public static void getListLanguage(final RestApiCallBack callback) {
		RequestParams params = new RequestParams();
		params.put("action", "8");
		client.setTimeout(10000);
		client.post(serverURL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {// call backs
				callback.onSuccess(true, response, null);

			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);

			}
		});
	}

	public static void goFinding(final String userID ,final RestApiCallBack callback) {
	}

	/**
	 * Action 41, sent with a user id string and no token.
	 */
	public static void goOffline(final String userID,final RestApiCallBack callback) {
		RequestParams p = new RequestParams();
		p.put("action", "41");
		p.put("userid", userID);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					// A present "status" is never null from getString; "ok" is passed back as the
					// success message, anything else as the failure text.
					if (status.equals("ok")) {
						callback.onSuccess(true, status, null);
					} else {
						callback.onFail(false, status);
					}

				} catch (Exception ex) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);

			}
		});
	}

	public static void goOnline(UserInfo userInfo,final RestApiCallBack callback) {

	}

	public static void sendRatingAndComment(Comment rating,final RestApiCallBack callback) {
	}

	/**
	 * Action 6; the result is a CreditCard passed as the third argument.
	 */
	public static void getCreditCard(final UserInfo u,final RestApiCallBack callback) {
		String id = "" + u.userId;
		String token = u.token;
		RequestParams p = new RequestParams();
		p.put("action", "6");
		p.put("userid", id);
		p.put("token", token);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {// call backs

				try {
					JSONArray info = new JSONObject(response)
							.getJSONArray("info");
					CreditCard c = new CreditCard();
					// An empty card list still counts as success: the message is "" instead of
					// "success" and the card keeps its default fields.
					if (info.length() > 0) {
						// the last card in the list is used
						JSONObject row = info.getJSONObject(info.length() - 1);
						// The value is discarded, but getString throws if "Id" is absent, so a row
						// without it ends in onFail.
						row.getString("Id");
						String userId = row.getString("UserId");
						String cardNumber = row.getString("CardNumber");
						String expiredMonth = row.getString("ExpireMonth");
						String expiredYear = row.getString("ExpireYear");
						// Likewise discarded; a row lacking "CCV" fails the whole call.
						row.getString("CCV");
						String address = row.getString("address");
						String zipcode = row.getString("zipcode");
						// userId, ExpireMonth and ExpireYear must be integer text or the call
						// fails.
						c.userId = Integer.parseInt(userId);
						c.cardNumber = cardNumber;
						c.expiredMonth = Integer.parseInt(expiredMonth);
						c.expiredYear = Integer.parseInt(expiredYear);
						c.address = address;
						c.zipcode = zipcode;
						callback.onSuccess(true, "success", c);
					} else
						callback.onSuccess(true, "", c);

				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Posts to the payment capture script; with Version_api at "v2" the path is
	 * /api/payment/v2/Capture.php under the host, and no action code is sent.
	 */
	public static void authorizeUserAccount(final CreditCard creditCard,String cvv,
			final RestApiCallBack callback) {
		// send
		String url = "http://"+server+"/api/payment/"+ Version_api +"/Capture.php";
		// userid
		RequestParams p = new RequestParams();
		// The card owner's id travels under the key "ext".
		p.put("ext", "" + creditCard.userId);
		// credit card info
		p.put("number", creditCard.cardNumber);
		p.put("expm", "" + creditCard.expiredMonth);
		p.put("expy", "" + creditCard.expiredYear);
		// The CVV comes from the caller, not from the stored card.
		p.put("cvc", cvv);
		p.put("zipcode", creditCard.zipcode);
		p.put("address", creditCard.address);
		// 20 second timeout for the capture request.
		client.setTimeout(20000);
		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						// done return transID
						String transactionID = o.getString("info");
						callback.onSuccess(true, transactionID, null);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 20; needed goes out as "targetId", nativeLanguage as "nativeId" and category as
	 * "cateId".
	 */
	public static void getListInterpreter( 
			 final UserInfo u, int nativeLanguage,
			int needed, int category,final RestApiCallBack callback) {
		// send
		RequestParams p = new RequestParams();
		p.put("action", "20");
		p.put("userid", "" + u.userId);
		p.put("token", u.token);
		p.put("nativeId", "" + nativeLanguage);
		p.put("cateId", "" + category);
		p.put("targetId", "" + needed);
		// 15 second timeout while the server looks for an interpreter.
		client.setTimeout(15000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						// done return transID
						JSONObject interpreter = o.getJSONObject("info_inter");
						// "info_inter" must be an object holding UserId and DisplayName; a
						// non-numeric UserId fails the call.
						String ext = interpreter.getString("UserId");
						String name = interpreter.getString("DisplayName");
						UserInfo inter = new UserInfo();
						inter.userId = Integer.parseInt(ext);
						inter.displayName = name;
						// "transid" is a nested object whose "Id" becomes the success message,
						// while the interpreter goes out as a UserInfo with only userId and
						// displayName set.
						JSONObject tran = o.getJSONObject("transid");
						String transid = tran.getString("Id");
						callback.onSuccess(true, transid, inter);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 36; sends no token, and duration travels as "checkcall".
	 */
	public static void startCall(
			 final UserInfo u, String transactionID,
			int interID, int duration,final RestApiCallBack callback) {
		// send
		RequestParams p = new RequestParams();
		p.put("action", "36");
		p.put("userid", "" + u.userId);
		p.put("transid", transactionID);
		p.put("userdest", "" + interID);
		p.put("checkcall", "" + duration);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true, "", null);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Reports success at once on the calling thread; no request is sent and transaction is not
	 * read.
	 */
	public static void cancelAuthorizeUserAccount(Transaction transaction,final RestApiCallBack callback) {
		callback.onSuccess(true, "", null);
	}

	/**
	 * Action 29 with a transaction id; on an ok reply the raw body is the success message.
	 */
	public static void endCall( final UserInfo u, String transID,final RestApiCallBack callback) {
		// send
		RequestParams p = new RequestParams();
		p.put("action", "29");
		p.put("userid", "" + u.userId);
		p.put("token", u.token);
		p.put("transid", transID);
		
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true, response, null);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Posts to the Payment.php script beside Capture.php, carrying rating, tip, comment and card
	 * data together.
	 */
	public static void createPayment(final Transaction transaction, final UserInfo u,
			final String comment, final float quantity, CreditCard creditCard,String cvv,final RestApiCallBack callback) {
		// send
		String link = "http://"+server+"/api/payment/"+ Version_api +"/Payment.php";
		RequestParams p = new RequestParams();
		p.put("userid", "" + u.userId);
		p.put("token", u.token);
		p.put("transid", transaction.transactionId);
		p.put("tip", "" + transaction.tip);
		p.put("comment", comment);
		// quantity is sent as Java float text, so 4.5f goes out as "4.5".
		p.put("rate", "" + quantity);
		// credit card info
		p.put("number", creditCard.cardNumber);
		p.put("expm", "" + creditCard.expiredMonth);
		p.put("expy", "" + creditCard.expiredYear);
		p.put("cvc", cvv);
		p.put("zipcode", creditCard.zipcode);
		p.put("address", creditCard.address);
		// 210000 ms is 210 seconds, far longer than any other call here.
		client.setTimeout(210000);
		client.post(link, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true, "", null);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 17; when u is null nothing is sent and the callback is never called.
	 */
	public static void getNumberInterpreterOnline( 
			final UserInfo u, final RestApiCallBack callback) {
		// send
		RequestParams p = new RequestParams();
		if (u != null) {
			p.put("action", "17");
			p.put("userid", "" + u.userId);
			p.put("token", u.token);
			client.setTimeout(15000);
			client.post(serverURL, p, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject o = new JSONObject(response);
						String status = o.getString("status");
						if (status.equals("ok")) {
							// number of interpreters online
							int number = o.getInt("info");
							callback.onSuccess(true, "", number);
						} else {
							// fail
							callback.onFail(false, o.getString("msg"));
						}
					} catch (Exception e) {
						callback.onFail(false, "Invalid JSONObject");
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					callback.onFail(false, content);
				}
			});
		}
	}

	/**
	 * Sends action 29, the code endCall also uses, but with only userid and token and no transid.
	 */
	public static void updateUserInfo(final UserInfo u, final RestApiCallBack callback) {
		// 29
		RequestParams p = new RequestParams();
		p.put("action", "29");
		p.put("userid", "" + u.userId);
		p.put("token", u.token);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true, "", null);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 30; the reply's "info" array is folded into one Transaction plus a display name.
	 */
	public static void getLastTransaction(final UserInfo u, final RestApiCallBack callback) {
		RequestParams p = new RequestParams();
		p.put("action", "30");
		p.put("userid", "" + u.userId);
		p.put("token", u.token);
		client.setTimeout(15000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						JSONArray info = o.getJSONArray("info");
						Transaction t = new Transaction();
						String name ="";
						// Each row overwrites the same Transaction and name, so the result
						// reflects the final row; an empty array yields a default Transaction and
						// "" as the name.
						for (int i = 0; i < info.length(); i++) {
							// JSON Object
							JSONObject row = info.getJSONObject(i);
							t.transactionId = row.getString("Id");
							t.userSRC = Integer.parseInt(row.getString("UserSrc"));
							t.userDES = Integer.parseInt(row.getString("UserDes"));
							
							t.duration = Integer.parseInt(row
									.getString("Duration"));
							t.neededLang = Integer.parseInt(row.getString("targetLangId"));
							t.cateID = Integer.parseInt(row
									.getString("CategoryId"));
							// EndCallMoney is parsed as a float; a malformed value fails the call
							// even after earlier rows were read.
							t.endcallmoney = Float.parseFloat(row
									.getString("EndCallMoney"));
							t.status = row.getString("Status");
							name = row
									.getString("DisplayName");
						}
						// The display name travels as the message string and the Transaction as
						// the object.
						callback.onSuccess(true, name, t);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 33; on success the caller gets a fixed notice instead of server text.
	 */
	public static void forgotPass(String userEmail, final RestApiCallBack callback) {
		RequestParams p = new RequestParams();
		p.put("action", "33");
		p.put("email", userEmail);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true,
								"Code reset had sent to your email", null);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 34 with the client role; any non-ok status reports as "Verify code invalid" and the
	 * server's "msg" is not read.
	 */
	public static void resetPass(String email, String pass, 
			String code, final RestApiCallBack callback) {
		RequestParams p = new RequestParams();
		p.put("action", "34");
		p.put("role", "" + UserRole.ClientRole);
		p.put("pass", pass);
		p.put("email", email);
		p.put("code", code);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true, o.getString("info"), null);
					} else {
						// fail
						callback.onFail(false, "Verify code invalid");
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}
	
	/**
	 * Action 26; displayName goes out as "dname" and imageURL as "image".
	 */
	public static void changeInfo(final UserInfo u, String displayName,
			String imageURL, 
			final RestApiCallBack callback) {

		RequestParams p = new RequestParams();
		p.put("action", "26");
		p.put("userid", "" + u.userId);
		p.put("dname", displayName);
		p.put("token", u.token);
		p.put("image", imageURL);

		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true, "ok", null);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});

	}

	/**
	 * Action 35; oldToken and newToken are sent as "passold" and "passnew".
	 */
	public static void changePass(final UserInfo u, String oldToken, String newToken,
			final RestApiCallBack callback) {

		RequestParams p = new RequestParams();
		p.put("action", "35");
		p.put("userid", "" + u.userId);
		p.put("token", u.token);
		p.put("passold", oldToken);
		p.put("passnew", newToken);

		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true, "ok", null);
					} else {
						// fail
						callback.onFail(false, o.getString("msg"));
					}
				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 39; when u is null nothing is sent and the callback is never called.
	 */
	public static void checkonline(final UserInfo u, final RestApiCallBack callback) {
		RequestParams p = new RequestParams();
		if (u != null) {
			p.put("action", "39");
			p.put("userid", "" + u.userId);
			p.put("token", u.token);
			client.setTimeout(10000);
			client.post(serverURL, p, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject o = new JSONObject(response);
						// "status" is not read here: an empty "msg" means success, any other text
						// is the failure, and a missing "msg" ends in the catch.
						if (!o.getString("msg").equals(""))
							callback.onFail(false, o.getString("msg"));
						else
							callback.onSuccess(true, "ok", null);
					} catch (Exception e) {
						callback.onFail(false, "Invalid JSONObject");
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error,
						String content) {
					callback.onFail(false, content);
				}
			});
		}

	}

	/**
	 * Action 40; note that a non-ok status still calls onSuccess, with "fail" as the message, so
	 * callers must check that string.
	 */
	public static void recall(String transID, final RestApiCallBack callback) {
		RequestParams p = new RequestParams();
		p.put("action", "40");
		p.put("transid", transID);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {

				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						callback.onSuccess(true, "ok", null);
					} else {
						callback.onSuccess(true, "fail", null);
					}

				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 44; only an exact, case-sensitive "ACCEPT" status counts as accepted.
	 */
	public static void checkAcceptCall(String transID, final RestApiCallBack callback) {
		RequestParams p = new RequestParams();
		p.put("action", "44");
		p.put("transid", transID);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ACCEPT")) {
						callback.onSuccess(true, "ACCEPT", null);
					} else {
						// First argument true marks a clean "not accepted" reply, unlike parse or
						// transport failures, which pass false.
						callback.onFail(true, "DO NOT ACCEPT");
					}

				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

	/**
	 * Action 43; on an ok reply "info" holds the new transaction id, returned as the success
	 * message.
	 */
	public static void createTransaction(int userID, final RestApiCallBack callback) {
		RequestParams p = new RequestParams();
		p.put("action", "43");
		p.put("userid", "" + userID);
		client.setTimeout(10000);
		client.post(serverURL, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject o = new JSONObject(response);
					String status = o.getString("status");
					if (status.equals("ok")) {
						String id = o.getString("info");
						callback.onSuccess(true, id, null);
					} else {
						// A non-ok reply gives onFail with true and "fail", separating it from
						// parse and transport errors, which pass false.
						callback.onFail(true, "fail");
					}

				} catch (Exception e) {
					callback.onFail(false, "Invalid JSONObject");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					String content) {
				callback.onFail(false, content);
			}
		});
	}

}
