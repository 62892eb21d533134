/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the bridge to the WeChat app. WeChat pay is a
 * billing service that cannot be had here and is not rebuilt; see WXAPIFactory for how this stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * It declares only three of the WeChat bridge's methods.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
