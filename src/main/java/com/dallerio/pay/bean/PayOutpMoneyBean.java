/*
 * Holds one unpaid charge item of a visit: its class code, name, spec, amount and cost, all as
 * text.
 */
package com.dallerio.pay.bean;

import java.io.Serializable;

/**
 * 一次就诊下的一个未交费项目（getMZFYList 的 mzfyItem）
 */
public class PayOutpMoneyBean implements Serializable {
	private String ORDERCLASS;// 项目类别：A 西药，B 中药，C 检验，D 检查
	private String ITEMNAME;// 项目名称
	private String ITEMSPEC;// 规格
	private String AMOUNT;// 数量
	/**
	 * The cost is text, so totals must be parsed before they can be summed.
	 */
	private String COSTS;// 价格

	public String getORDERCLASS() {
		return ORDERCLASS;
	}

	public String getITEMNAME() {
		return ITEMNAME;
	}

	public String getITEMSPEC() {
		return ITEMSPEC;
	}

	public String getAMOUNT() {
		return AMOUNT;
	}

	public String getCOSTS() {
		return COSTS;
	}
}
