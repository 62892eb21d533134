/*
 * Holds one receipt not yet printed as an invoice: the receipt number, visit date, clinic label
 * and total, all as text.
 */
package com.dallerio.reissueInvoice.bean;

import java.io.Serializable;

/**
 * 未打印发票的门诊收据（getNotPrintTheInvoiceQuery）
 */
public class OutpRcptMasterListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rcptNo; // 收据号
	private String visitDate; // 就诊日期
	private String clinicLabel; // 号别/科室
	private String totalCosts; // 总金额

	public String getRcptNo() {
		return rcptNo;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public String getClinicLabel() {
		return clinicLabel;
	}

	/**
	 * The total is text and NotPrintInvoiceAdapter shows it exactly as stored.
	 */
	public String getTotalCosts() {
		return totalCosts;
	}
}
