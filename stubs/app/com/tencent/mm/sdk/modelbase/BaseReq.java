/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request to the WeChat app. WeChat pay is a
 * billing service that cannot be had here and is not rebuilt; a payment sent through this stand-in is never confirmed.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * It has no checkArgs or bundle methods, unlike the WeChat SDK.
 */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
