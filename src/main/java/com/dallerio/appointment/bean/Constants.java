/*
 * Mutable static strings shared across the whole process. Each starts as an empty string and holds
 * whatever value was last assigned to it.
 */
package com.dallerio.appointment.bean;

/**
 * 微信支付配置，由 wechatConfig 接口加载后填入
 */
public class Constants {
	public static String APP_ID = "";// 应用号
	public static String ACCESS_TOKEN = "";
	public static String APP_SECRET = "";
	public static String PARTNER_ID = "";// 商户ID
	public static String PARTNER_KEY = "";// 商户秘钥
	public static String IP = "";// 服务器IP
}
