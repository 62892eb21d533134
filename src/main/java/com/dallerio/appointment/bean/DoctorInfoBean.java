/*
 * Profile of one doctor together with that doctor's schedule entries. All values are kept as
 * Strings, including the judge rating, and photo holds an address rather than image data. The
 * class has getters only, so nothing in it fills the fields.
 */
package com.dallerio.appointment.bean;

import java.util.List;

/**
 * 医生信息与其出诊安排
 */
public class DoctorInfoBean {

	private String empNo; // 医生编码
	private String name; // 姓名
	private String post; // 职称
	private String speciality; // 擅长
	private String introduction; // 简介
	private String judge; // 评价星级
	private String photo; // 照片地址
	private String deptCode; // 科室编码
	private String deptName; // 科室名称
	private List<Scheduling> scheduling; // 出诊安排

	public String getEmpNo() {
		return empNo;
	}

	public String getName() {
		return name;
	}

	public String getPost() {
		return post;
	}

	public String getSpeciality() {
		return speciality;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getJudge() {
		return judge;
	}

	public String getPhoto() {
		return photo;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public String getDeptName() {
		return deptName;
	}

	public List<Scheduling> getScheduling() {
		return scheduling;
	}
}
