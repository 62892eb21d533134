/*
 * Holds the header of one examination report as read-only text: patient identity and age,
 * hospital, both clinic numbers, the part examined, the requesting and reporting doctors, the
 * findings, the diagnosis opinion and two dates.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;

/**
 * 检查报告主记录（检查报告单）
 */
public class LabExamMasterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String examinationId; // 检查报告ID
	private String name; // 患者姓名
	private String commConfigSexName; // 性别
	private String age; // 年龄
	private String hspName; // 医院名称
	/**
	 * Both the outpatient number and the inpatient number are kept, so a single report type can
	 * carry either kind of visit.
	 */
	private String outpClinicId; // 门诊号
	private String inpClinicId; // 住院号
	private String checkParks; // 检查部位
	/**
	 * Dates are stored as plain text, so sorting or comparing reports by date requires parsing
	 * them first.
	 */
	private String examinationDate; // 检查日期
	private String applicationDoctorName; // 申请医生
	private String examinationTypeName; // 检查名称
	private String examinationResult; // 检查所见
	private String diagnosisViews; // 诊断意见
	private String reportDoctorName; // 报告医生
	private String reportDate; // 报告日期

	public String getExaminationId() {
		return examinationId;
	}

	public String getName() {
		return name;
	}

	public String getCommConfigSexName() {
		return commConfigSexName;
	}

	public String getAge() {
		return age;
	}

	public String getHspName() {
		return hspName;
	}

	public String getOutpClinicId() {
		return outpClinicId;
	}

	public String getInpClinicId() {
		return inpClinicId;
	}

	public String getCheckParks() {
		return checkParks;
	}

	public String getExaminationDate() {
		return examinationDate;
	}

	public String getApplicationDoctorName() {
		return applicationDoctorName;
	}

	public String getExaminationTypeName() {
		return examinationTypeName;
	}

	public String getExaminationResult() {
		return examinationResult;
	}

	public String getDiagnosisViews() {
		return diagnosisViews;
	}

	public String getReportDoctorName() {
		return reportDoctorName;
	}

	public String getReportDate() {
		return reportDate;
	}
}
