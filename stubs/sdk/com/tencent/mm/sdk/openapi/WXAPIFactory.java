// Stand-in for WeChat's open SDK (billing): WeChat pay is not rebuilt, so every request answers
// unpaid (false). Only a test's own call to setPaid may change that.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static boolean paid = false;

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(PayReq req) {
				return paid;
			}
		};
	}
}
