/*
 * Holds the leaflet text of one drug, such as its ingredients, route, package, usage, side
 * effects, warnings, approval number, shelf life, storage and standard, as read-only text fields.
 */
package com.dallerio.outp.bean;

import java.io.Serializable;

/**
 * 西药药品说明书
 */
public class DrugSpecificationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mainIngredients; // 主要成分
	private String shapeDescription; // 性状
	private String medicationWay; // 用药途径
	private String drugPackageSpec; // 包装规格
	/**
	 * The field and its getter share the spelling usageDescripiton, so any code that refers to
	 * either one must use that exact spelling.
	 */
	private String usageDescripiton; // 用法用量
	private String sideEffects; // 不良反应
	private String contraindication; // 禁忌
	private String attentionMatter; // 注意事项
	/**
	 * This is kept as text like every other field here, so a caller must parse it before using it
	 * as a count.
	 */
	private String amountPrePackage; // 每包装数量
	private String packageUnits; // 包装单位
	private String passNo; // 批准文号
	private String period; // 有效期
	private String storage; // 贮藏
	private String standard; // 执行标准

	public String getMainIngredients() {
		return mainIngredients;
	}

	public String getShapeDescription() {
		return shapeDescription;
	}

	public String getMedicationWay() {
		return medicationWay;
	}

	public String getDrugPackageSpec() {
		return drugPackageSpec;
	}

	public String getUsageDescripiton() {
		return usageDescripiton;
	}

	public String getSideEffects() {
		return sideEffects;
	}

	public String getContraindication() {
		return contraindication;
	}

	public String getAttentionMatter() {
		return attentionMatter;
	}

	public String getAmountPrePackage() {
		return amountPrePackage;
	}

	public String getPackageUnits() {
		return packageUnits;
	}

	public String getPassNo() {
		return passNo;
	}

	public String getPeriod() {
		return period;
	}

	public String getStorage() {
		return storage;
	}

	public String getStandard() {
		return standard;
	}
}
