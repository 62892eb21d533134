/*
 * Holds the values of one unified-order request as plain strings, none of which are checked here.
 * WXPayUtil turns them into the signed request XML and the pay request. A null field is left out
 * of the signature and written as an empty element.
 */
package com.weixin.bean;

/**
 * 微信统一下单参数
 */
public class WXPayParams {
	/**
	 * Read only when signing; WXPayUtil does not put it into the request XML.
	 */
	private String apiKey;// 商户秘钥（只用于签名）
	private String appId;// 应用号
	private String mchId;// 商户号
	private String body;// 商品描述
	private String notifyUrl;// 异步通知回调地址
	private String outTradeNo;// 商户订单号
	private String spbillCreateIp;// 终端IP
	/**
	 * Signed together with the other values, so it must be set before genProductArgs.
	 * WXPayUtil.genNonceStr can supply one.
	 */
	private String nonceStr;// 随机字符串
	/**
	 * A decimal string of a whole amount in fen, so "100" means one yuan.
	 */
	private String totalFee;// 总金额（分）
	private String tradeType;// 交易类型

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getMchId() {
		return mchId;
	}

	public void setMchId(String mchId) {
		this.mchId = mchId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public String getSpbillCreateIp() {
		return spbillCreateIp;
	}

	public void setSpbillCreateIp(String spbillCreateIp) {
		this.spbillCreateIp = spbillCreateIp;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
}
