/*
 * Holds one unpaid visit: type label, date, visit number and card id, all as text.
 */
package com.dallerio.pay.bean;

import java.io.Serializable;

/**
 * 门诊未交费的一次就诊（getNeetPayClinics 的一行）
 */
public class PayOutpListBean implements Serializable {
	private String CLINICLABEL;// 就诊类型（号别）
	private String VISITDATE;// 就诊日期
	private String VISITNO;// 就诊流水号
	private String PID;// 就诊卡号

	public String getCLINICLABEL() {
		return CLINICLABEL;
	}

	public String getVISITDATE() {
		return VISITDATE;
	}

	public String getVISITNO() {
		return VISITNO;
	}

	public String getPID() {
		return PID;
	}

	/**
	 * PID is the only field with a setter, so it is the only value a caller can change after
	 * creation.
	 */
	public void setPID(String pID) {
		PID = pID;
	}
}
