/*
 * Holds one symptom that belongs to a body part, with a code, a display name, a sex-applicability
 * value and a sort position, all as serializable strings with plain accessors.
 */
package com.dallerio.smartexam.bean;

import java.io.Serializable;

/**
 * 智能自诊症状类
 */
public class SmartSymptomsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;// 主键
	private String partsId;// 体貌id
	private String symptomsCode;// 症状代码
	private String symptomsName;// 症状名字
	/**
	 * This value is not validated here; any string, including null, is accepted.
	 */
	private String symptomsSex;// 症状适用性别
	/**
	 * Like the other fields, the order is text, so "10" sorts before "2" unless it is parsed
	 * first.
	 */
	private String seqNo;// 顺序
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getPartsId() {
		return partsId;
	}

	public void setPartsId(String partsId) {
		this.partsId = partsId;
	}

	public String getSymptomsCode() {
		return symptomsCode;
	}

	public void setSymptomsCode(String symptomsCode) {
		this.symptomsCode = symptomsCode;
	}

	public String getSymptomsName() {
		return symptomsName;
	}

	public void setSymptomsName(String symptomsName) {
		this.symptomsName = symptomsName;
	}

	public String getSymptomsSex() {
		return symptomsSex;
	}

	public void setSymptomsSex(String symptomsSex) {
		this.symptomsSex = symptomsSex;
	}

}
