/*
 * One bookable slot: date, half-day, label, fee and remaining count. All values are Strings, so
 * num and fee must be parsed before any arithmetic. The fixed serialVersionUID keeps serialized
 * instances readable across compatible field changes.
 */
package com.dallerio.appointment.bean;

import java.io.Serializable;

/**
 * 出诊安排（一个号源）：日期、上下午、号别、费用和剩余号数
 */
public class Scheduling implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clinic_date; // 就诊日期 yyyy-MM-dd
	private String time_desc; // 上午/下午
	private String clinic_label; // 号别
	private String hl; // 号类（普通/专家）
	private String fee; // 挂号费（元）
	private String num; // 剩余号数
	private String type; // 1为按号别挂号（无医生）
	private String address; // 就诊位置

	public String getClinic_date() {
		return clinic_date;
	}

	public String getTime_desc() {
		return time_desc;
	}

	public String getClinic_label() {
		return clinic_label;
	}

	public String getHl() {
		return hl;
	}

	public String getFee() {
		return fee;
	}

	public String getNum() {
		return num;
	}

	public String getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}
}
