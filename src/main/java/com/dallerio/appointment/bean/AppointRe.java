/*
 * Describes one locked appointment slot as returned by the server, from the record id used as the
 * order number through fee, location and lock time. Every field is a String, including fee and
 * createTime, whose comment gives the format yyyy-MM-dd HH:mm:ss. The class has getters only.
 */
package com.dallerio.appointment.bean;

/**
 * 预约锁号结果（挂号单）
 */
public class AppointRe {

	private String recordId; // 挂号单号（支付订单号）
	private String patientName; // 患者姓名
	private String patientIdNo; // 身份证号
	private String deptName; // 科室
	private String clinicLable; // 号别
	private String visitTime; // 就诊日期
	private String timeDesc; // 上午/下午
	private String clinicPosition; // 就诊位置
	private String fee; // 挂号费
	private String createTime; // 锁号时间 yyyy-MM-dd HH:mm:ss

	public String getRecordId() {
		return recordId;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getPatientIdNo() {
		return patientIdNo;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getClinicLable() {
		return clinicLable;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public String getTimeDesc() {
		return timeDesc;
	}

	public String getClinicPosition() {
		return clinicPosition;
	}

	public String getFee() {
		return fee;
	}

	public String getCreateTime() {
		return createTime;
	}
}
