package com.talvozo.fx.app;

/**
 * A failed request to the app's server: no answer ("err" from HttpUtils) or an answer that does
 * not parse.
 */
public class AppException extends Exception {

	public AppException(String message) {
		super(message);
	}

	/**
	 * getCause keeps the original IOException or JSONException.
	 */
	public AppException(Throwable cause) {
		super(cause);
	}
}
