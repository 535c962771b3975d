/*
 * Callback contract for REST requests: onSuccess receives a success flag, a message and a result
 * object, while onFail reports whether the request timed out, along with a message.
 */
package com.welrilia.lela.service;

public interface RestApiCallBack {
	public void onSuccess(Boolean success, String message, Object object);
	public void onFail(Boolean isTimeOut, String message);
}
