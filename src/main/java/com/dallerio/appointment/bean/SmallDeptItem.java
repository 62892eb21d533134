/*
 * A bookable department's code and name. The code is the value ClinicActivity queries with.
 */
package com.dallerio.appointment.bean;

/**
 * 挂号科室小类（可挂号的科室）
 */
public class SmallDeptItem {

	private String smallCode; // 科室编码
	private String smallName; // 科室名称

	public String getSmallCode() {
		return smallCode;
	}

	public String getSmallName() {
		return smallName;
	}
}
