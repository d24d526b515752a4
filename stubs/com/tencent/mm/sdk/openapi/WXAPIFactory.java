// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk): its API accepts a pay request
// and keeps it; WeChat is never reached, so nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** The last pay request sent and the app id it was sent for, for tests. */
	public static PayReq lastRequest;
	public static String lastAppId;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String registered = appId;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				lastRequest = req;
				lastAppId = registered;
				// Always true here; the real sendReq returns false for invalid requests.
				return true;
			}
		};
	}
}
