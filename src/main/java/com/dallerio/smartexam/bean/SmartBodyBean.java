/*
 * Holds one body part, an id and a name, with SmartBodyAdapter showing the name through
 * getPartsName.
 */
package com.dallerio.smartexam.bean;

import java.io.Serializable;

/**
 * 智能自诊身体部位类
 */
public class SmartBodyBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;// 主键
	private String partsName;// 部位名称

	public String getId() {
		return id;
	}

	public String getPartsName() {
		return partsName;
	}
}
