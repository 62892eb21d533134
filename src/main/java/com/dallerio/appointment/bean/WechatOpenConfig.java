/*
 * Six configuration strings returned by a server request, matching the six static fields of
 * Constants one for one. It is Serializable and has getters only.
 */
package com.dallerio.appointment.bean;

import java.io.Serializable;

/**
 * 微信开放平台配置信息（wechatConfig 返回的 data）
 */
public class WechatOpenConfig implements Serializable {
	private String appid;// 应用号
	private String accessToken;
	private String appsecret;
	private String partnerId;// 商户ID
	private String partnerKey;// 商户秘钥
	private String ip;// 服务器IP

	public String getAppid() {
		return appid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAppsecret() {
		return appsecret;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPartnerKey() {
		return partnerKey;
	}

	public String getIp() {
		return ip;
	}
}
