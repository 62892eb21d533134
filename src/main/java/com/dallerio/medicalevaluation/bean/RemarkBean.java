package com.dallerio.medicalevaluation.bean;

import java.io.Serializable;

/**
 * 一次就诊的评价（findRemarkInfo），评分为整数字符串
 */
public class RemarkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String hospitalRemarkEnvironment; // 环境
	private String hospitalRemarkTech; // 技术
	private String hospitalRemarkManner; // 态度
	private String hospitalRemarkComment; // 评价内容
	private String hospitalRemarkPhone; // 联系电话

	public String getHospitalRemarkEnvironment() {
		return hospitalRemarkEnvironment;
	}

	public String getHospitalRemarkTech() {
		return hospitalRemarkTech;
	}

	public String getHospitalRemarkManner() {
		return hospitalRemarkManner;
	}

	public String getHospitalRemarkComment() {
		return hospitalRemarkComment;
	}

	public String getHospitalRemarkPhone() {
		return hospitalRemarkPhone;
	}
}
