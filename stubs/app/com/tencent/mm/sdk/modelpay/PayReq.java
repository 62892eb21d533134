/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq): the pay request handed to the WeChat app. WeChat
 * pay is a billing service that cannot be had here and is not rebuilt; a payment sent through this stand-in is never
 * confirmed.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * It has no checkArgs, while the WeChat SDK's PayReq checks its fields before sending.
 */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;

	@Override
	public int getType() {
		return 5;// 支付
	}
}
