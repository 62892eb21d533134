/*
 * Holds one herb line of a herbal prescription: its name, its amount and its unit, all as text,
 * and all read-only through getters.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;

/**
 * 中药处方的一味药
 */
public class ChineseMedicineDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String drugName; // 药名
	private String dosage; // 剂量
	private String dosageUnits; // 剂量单位

	public String getDrugName() {
		return drugName;
	}

	public String getDosage() {
		return dosage;
	}

	public String getDosageUnits() {
		return dosageUnits;
	}
}
