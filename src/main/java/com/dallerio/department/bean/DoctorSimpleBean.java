/*
 * Read-only holder for one doctor in a department's doctor list. There are no setters, so nothing
 * in this class assigns the fields.
 */
package com.dallerio.department.bean;

/**
 * 科室医生列表中的医生
 */
public class DoctorSimpleBean {

	private String empNo; // 医生编码
	private String name; // 姓名
	private String post; // 职称
	private String speciality; // 擅长
	/**
	 * Photo address kept as a plain string; nothing here checks it.
	 */
	private String photo; // 照片地址
	private String deptName; // 所在科室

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

	public String getPhoto() {
		return photo;
	}

	public String getDeptName() {
		return deptName;
	}
}
