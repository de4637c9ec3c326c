// Stand-in for WeChat's open SDK (billing, no registry serves it): the app's handle on WeChat pay.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean sendReq(PayReq req);
}
