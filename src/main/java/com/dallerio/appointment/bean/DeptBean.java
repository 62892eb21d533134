/*
 * One department group: its display name plus the small departments under it. BigDeptAdapter shows
 * the name, and SearchActivity scans the items.
 */
package com.dallerio.appointment.bean;

import java.util.List;

/**
 * 挂号科室大类，含其下的小类科室
 */
public class DeptBean {

	private String bigName; // 大类名称
	private List<SmallDeptItem> smallDeptItems; // 小类科室

	public String getBigName() {
		return bigName;
	}

	public List<SmallDeptItem> getSmallDeptItems() {
		return smallDeptItems;
	}
}
