/*
 * Holds one outpatient visit record as read-only text: clinic and patient ids, the organisation,
 * the department, the doctor, the visit date, the illness description and the diagnosis.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;

/**
 * 门诊病历（就诊主记录）
 */
public class OutpMrBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String outpClinicId; // 门诊就诊号
	private String pid; // 病人ID
	private String authorityId; // 机构ID
	private String orgName; // 机构名称
	private String deptName; // 就诊科室
	private String doctor; // 出诊医生
	/**
	 * The visit date is stored as text and is never parsed here, so any ordering by date is up to
	 * the caller.
	 */
	private String visitDate; // 就诊日期
	private String illnessDesc; // 就诊描述
	private String diagDesc; // 诊断

	public String getOutpClinicId() {
		return outpClinicId;
	}

	public String getPid() {
		return pid;
	}

	public String getAuthorityId() {
		return authorityId;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getDoctor() {
		return doctor;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public String getIllnessDesc() {
		return illnessDesc;
	}

	public String getDiagDesc() {
		return diagDesc;
	}
}
