/*
 * Carries four configuration strings read from a server response. It has getters only and is
 * Serializable without a declared serialVersionUID.
 */
package com.dallerio.appointment.bean;

import java.io.Serializable;

/**
 * 支付宝配置信息（findAlipayConfig 返回的 data）
 */
public class AlipayConfigAndroid implements Serializable {
	private String partner;// 商户ID
	private String partnerName;// 卖家账号
	private String privateKey;// 私钥
	private String publicKey;// 公钥

	public String getPartner() {
		return partner;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}
}
