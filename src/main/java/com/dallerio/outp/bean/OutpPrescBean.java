/*
 * Holds one Western-drug prescription line, covering name, spec, route, single dose with its unit
 * and frequency, and links it to that drug's full leaflet.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;

/**
 * 西药处方药品
 */
public class OutpPrescBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String drugName; // 药品名称
	private String drugSpec; // 规格
	private String administration; // 用法
	private String dosage; // 单次剂量
	private String dosageUnits; // 剂量单位
	private String frequency; // 频次
	/**
	 * This is a nested bean, so Java serialization of this object also writes out the leaflet, and
	 * DrugSpecificationBean must therefore remain Serializable.
	 */
	private DrugSpecificationBean drugSpecification; // 药品说明书

	public String getDrugName() {
		return drugName;
	}

	public String getDrugSpec() {
		return drugSpec;
	}

	public String getAdministration() {
		return administration;
	}

	public String getDosage() {
		return dosage;
	}

	public String getDosageUnits() {
		return dosageUnits;
	}

	public String getFrequency() {
		return frequency;
	}

	public DrugSpecificationBean getDrugSpecification() {
		return drugSpecification;
	}
}
