/*
 * Holds one diagnosis name of a visit as text, read through a single getter.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;

/**
 * 门诊诊断
 */
public class DiseaseNameBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String diseaseName; // 诊断名称

	public String getDiseaseName() {
		return diseaseName;
	}
}
