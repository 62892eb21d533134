package com.dallerio.medicalevaluation.bean;

import java.io.Serializable;

/**
 * 未评价的就诊记录（getMedicalRecords）
 */
public class NotRemarkClinic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id; // 就诊ID
	private String doctorCode; // 医生编号
	private String clinicLabel; // 号别
	private String visitDate; // 就诊日期

	public String getId() {
		return id;
	}

	public String getDoctorCode() {
		return doctorCode;
	}

	public String getClinicLabel() {
		return clinicLabel;
	}

	public String getVisitDate() {
		return visitDate;
	}
}
