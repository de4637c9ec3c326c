// Stand-in for Baidu's push SDK (no registry serves it): the push service is not rebuilt here,
// so startWork starts nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
