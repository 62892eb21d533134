/*
 * Holds the header of one lab report as text: patient, test, sending department, specimen, dates,
 * notes and two item fields.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;

/**
 * 检验报告主记录（检验报告单）
 */
public class LabTestMasterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String labId; // 检验报告ID
	private String pid; // 病人ID
	private String name; // 患者姓名
	private String sexName; // 性别
	private String age; // 年龄
	private String testName; // 检验名称
	private String deptName; // 送检科室
	private String clinicNo; // 门诊号
	private String specimen; // 标本
	private String applicationDate; // 申请日期
	private String collectionDate; // 采集日期
	private String reportDate; // 报告日期
	private String reportNotes; // 备注
	/**
	 * Only these last two fields have setters, and this class declares no getters for them, so a
	 * caller can fill them in after the other fields are set.
	 */
	private String dlabItemName; // 检验项目名称
	private String dlabItemSeq; // 检验项目序号

	public String getLabId() {
		return labId;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getSexName() {
		return sexName;
	}

	public String getAge() {
		return age;
	}

	public String getTestName() {
		return testName;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getClinicNo() {
		return clinicNo;
	}

	public String getSpecimen() {
		return specimen;
	}

	public String getApplicationDate() {
		return applicationDate;
	}

	public String getCollectionDate() {
		return collectionDate;
	}

	public String getReportDate() {
		return reportDate;
	}

	public String getReportNotes() {
		return reportNotes;
	}

	public void setDlabItemName(String dlabItemName) {
		this.dlabItemName = dlabItemName;
	}

	public void setDlabItemSeq(String dlabItemSeq) {
		this.dlabItemSeq = dlabItemSeq;
	}
}
