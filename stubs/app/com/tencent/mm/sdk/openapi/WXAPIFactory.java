/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). WeChat pay is a billing service that cannot
 * be had here and is not rebuilt. The bridge it makes finds no WeChat app: a request is not delivered (sendReq answers
 * false), and no answer ever comes back (handleIntent hands nothing to the handler), so a payment is never confirmed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// This always fails, and the id is ignored, where the WeChat SDK registers with an
				// installed WeChat.
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}
		};
	}
}
