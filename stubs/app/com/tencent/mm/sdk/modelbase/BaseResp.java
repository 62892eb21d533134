/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): the WeChat app's answer to a request. WeChat
 * pay is a billing service that cannot be had here and is not rebuilt; this stand-in never sends an answer.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * It has no transaction field, unlike the WeChat SDK.
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;

	public abstract int getType();
}
