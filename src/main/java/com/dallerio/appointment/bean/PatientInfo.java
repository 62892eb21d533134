/*
 * A hospital patient record holding patient number, name and ID number, all Strings with getters
 * only.
 */
package com.dallerio.appointment.bean;

/**
 * 医院登记的就诊人信息（按就诊号查询）
 */
public class PatientInfo {

	private String patientId; // 就诊号
	private String name; // 姓名
	private String idNo; // 身份证号

	public String getPatientId() {
		return patientId;
	}

	public String getName() {
		return name;
	}

	public String getIdNo() {
		return idNo;
	}
}
