// Stand-in for the Alipay payment SDK (billing, no registry serves it): Alipay is not rebuilt, so
// every order answers unpaid. Only a test's own call to setPaid may change that.
package com.alipay.sdk;

import android.app.Activity;

public class PayTask {

	public static final String UNPAID = "6001";
	public static final String PAID = "9000";
	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public PayTask(Activity activity) {
	}

	/** Hands the order to the payment service and answers its result status. */
	public String pay(String orderInfo) {
		// orderInfo is ignored here, unlike the real SDK, which submits it to Alipay.
		return paid ? PAID : UNPAID;
	}
}
