/*
 * Holds one result line of a lab report, made of a sequence number, an item name, a value and a
 * unit, all as text.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;

/**
 * 检验报告子项目（一项检验结果）
 */
public class LabSubItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemNo; // 项目序号
	private String itemName; // 项目名称
	/**
	 * The result is text, so values that are not numbers are kept exactly as they arrive.
	 */
	private String itemValue; // 结果
	private String units; // 单位

	public String getItemNo() {
		return itemNo;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemValue() {
		return itemValue;
	}

	public String getUnits() {
		return units;
	}
}
