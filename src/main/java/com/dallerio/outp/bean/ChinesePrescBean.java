/*
 * Holds one herbal prescription as a usage text plus the list of its herb lines, each line a
 * ChineseMedicineDetailBean.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 中药处方
 */
public class ChinesePrescBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String administration; // 用法
	private List<ChineseMedicineDetailBean> drugs; // 处方药味

	public String getAdministration() {
		return administration;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes a caller makes to it also
	 * change this bean.
	 */
	public List<ChineseMedicineDetailBean> getDrugs() {
		return drugs;
	}
}
