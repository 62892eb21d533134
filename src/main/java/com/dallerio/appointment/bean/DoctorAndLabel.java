/*
 * One row of a department's schedule, either a doctor or a clinic label. Category "2" marks a
 * doctor, whose data sits in doctorInfoBean. Any other value means lableBean holds that label's
 * list of schedule entries.
 */
package com.dallerio.appointment.bean;

import java.util.List;

/**
 * 科室出诊列表的一项：医生（category 为 "2"，带医生信息和其出诊安排）或号别（带该号别的出诊安排）
 */
public class DoctorAndLabel {

	private String category; // "2" 医生，其他为号别
	private String code; // 医生编码
	private String label; // 号别名称
	private DoctorInfoBean doctorInfoBean; // 医生信息（医生项）
	private LableBean lableBean; // 号别的出诊安排（号别项）

	public String getCategory() {
		return category;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	public DoctorInfoBean getDoctorInfoBean() {
		return doctorInfoBean;
	}

	public LableBean getLableBean() {
		return lableBean;
	}

	/**
	 * 号别的出诊安排
	 */
	public static class LableBean {

		private List<Scheduling> schedulings;

		public List<Scheduling> getSchedulings() {
			return schedulings;
		}
	}
}
