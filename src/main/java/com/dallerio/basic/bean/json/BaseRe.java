/*
 * Holds a web-service reply status and its message text, which are read only through the two
 * getters.
 */
package com.dallerio.basic.bean.json;

/**
 * Web service 的返回状态（ret 为 "200" 时成功）
 */
public class BaseRe {

	private String ret;
	private String msg;

	public String getRet() {
		return ret;
	}

	public String getMsg() {
		return msg;
	}
}
