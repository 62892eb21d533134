/*
 * Mutable holder for one department's code and name. DepartmentAdapter displays only the name.
 */
package com.dallerio.department.bean;

/**
 * 科室列表中的科室：编码和名称
 */
public class HspDeptBaseinfoBean {

	/**
	 * Code and name are independent strings with no check that they belong together.
	 */
	private String deptcode; // 科室编码
	private String deptname; // 科室名称

	public String getDeptcode() {
		return deptcode;
	}

	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
}
