/*
 * Serializable holder for clinic-visit and payment fields that the shown code only stores and
 * returns, with no logic beyond plain getters and setters. Every field is a String, including the
 * ones holding fees, amounts, times and counters, so no value is parsed, checked, trimmed or
 * converted on the way in or out. A caller that needs a number or a date must parse the String
 * itself and must handle null. No field has an initializer, so a freshly built instance holds null
 * everywhere until each setter is called. Because it implements Serializable, every field must
 * stay serializable.
 */
package com.dallerio.appointment.bean;

import java.io.Serializable;

public class ClinicBean implements Serializable{
    /**
     * The fields are grouped roughly by use, but only the payment block and chargeType carry
     * markers, and the accessors below follow a different order, so find a member by name rather
     * than by position.
     */
    private String cliniclocalid;
    private String clinictimedesc;
    private String cliniclocalindex;
    /**
     * Fee values are kept as raw text. A value such as "12.50" comes back exactly as it was set,
     * and arithmetic on it requires a parse that can fail on empty or malformed input.
     */
    private String cliniclocalfee;
    private String cliniclocalcurrent;
    private String patientid;
    private String patientidno;
    /**
     * Time values are opaque strings, so their format is whatever the producer wrote. Comparing
     * two of them as Strings orders them only if both use the same fixed-width layout.
     */
    private String cliniccreatetime;
    private String visittime;
    private String clinicposition;
    private String cliniclabel;
    private String patientgender;//就诊性别
    private String departcode;
    private String timedesc;
    private String patientname;
    private String cliniclocalregistfee;
    private String cliniclocalclinicfee;
    private String cliniclocalno;
    private String clinictypename;
    private String visitno;
    
    //缴费信息
    private String paymentid;
    /**
     * Payment fields share the bean with the visit fields, so a single instance can describe a
     * visit and its payment at once, and any of these may still be null when the payment part was
     * never filled.
     */
    private String paymentitem;
    private String paymenttype;
    private String paymentamount;
    private String paymentstatus;
    private String paymentbillno;
    private String paymenttransno;
    private String paymentbatchno;
    private String paymentcreatetime;
    private String paymenttime;
    private String userid;
    /**
     * rcptno, like the other number-like fields, is text, so leading zeros survive a round trip
     * through the setter and getter.
     */
    private String rcptno;
    
    /**
     * These identifiers and clientType are plain values with no default, so code that sends the
     * bean onward has to set them before use.
     */
    private String authorityId;
    private String tenantId;
    private String operaterno;
    private String deptName;
    private String doctorCode;
    
    
	private String clientType;
	private String chargeType;//缴费类型
    /**
     * Each getter returns the field unchanged and each setter overwrites it with no check, so null
     * or an empty string set here is returned as is.
     */
    public String getDoctorCode() {
		return doctorCode;
	}
	public void setDoctorCode(String doctorCode) {
		this.doctorCode = doctorCode;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public String getChargeType() {
		return chargeType;
	}
	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}
	public String getAuthorityId() {
		return authorityId;
	}
	public void setAuthorityId(String authorityId) {
		this.authorityId = authorityId;
	}
	public String getTenantId() {
		return tenantId;
	}
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	public String getOperaterno() {
		return operaterno;
	}
	public void setOperaterno(String operaterno) {
		this.operaterno = operaterno;
	}
	public String getCliniclocalid() {
		return cliniclocalid;
	}
	public void setCliniclocalid(String cliniclocalid) {
		this.cliniclocalid = cliniclocalid;
	}
	public String getClinictimedesc() {
		return clinictimedesc;
	}
	public void setClinictimedesc(String clinictimedesc) {
		this.clinictimedesc = clinictimedesc;
	}
	public String getCliniclocalindex() {
		return cliniclocalindex;
	}
	public void setCliniclocalindex(String cliniclocalindex) {
		this.cliniclocalindex = cliniclocalindex;
	}
	public String getCliniclocalfee() {
		return cliniclocalfee;
	}
	public void setCliniclocalfee(String cliniclocalfee) {
		this.cliniclocalfee = cliniclocalfee;
	}
	public String getCliniclocalcurrent() {
		return cliniclocalcurrent;
	}
	public void setCliniclocalcurrent(String cliniclocalcurrent) {
		this.cliniclocalcurrent = cliniclocalcurrent;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public String getPatientidno() {
		return patientidno;
	}
	public void setPatientidno(String patientidno) {
		this.patientidno = patientidno;
	}
	public String getCliniccreatetime() {
		return cliniccreatetime;
	}
	public void setCliniccreatetime(String cliniccreatetime) {
		this.cliniccreatetime = cliniccreatetime;
	}
	public String getVisittime() {
		return visittime;
	}
	public void setVisittime(String visittime) {
		this.visittime = visittime;
	}
	public String getClinicposition() {
		return clinicposition;
	}
	public void setClinicposition(String clinicposition) {
		this.clinicposition = clinicposition;
	}
	public String getCliniclabel() {
		return cliniclabel;
	}
	public void setCliniclabel(String cliniclabel) {
		this.cliniclabel = cliniclabel;
	}
	public String getPatientgender() {
		return patientgender;
	}
	public void setPatientgender(String patientgender) {
		this.patientgender = patientgender;
	}
	public String getDepartcode() {
		return departcode;
	}
	public void setDepartcode(String departcode) {
		this.departcode = departcode;
	}
	public String getTimedesc() {
		return timedesc;
	}
	public void setTimedesc(String timedesc) {
		this.timedesc = timedesc;
	}
	public String getPatientname() {
		return patientname;
	}
	public void setPatientname(String patientname) {
		this.patientname = patientname;
	}
	public String getCliniclocalregistfee() {
		return cliniclocalregistfee;
	}
	public void setCliniclocalregistfee(String cliniclocalregistfee) {
		this.cliniclocalregistfee = cliniclocalregistfee;
	}
	public String getCliniclocalclinicfee() {
		return cliniclocalclinicfee;
	}
	public void setCliniclocalclinicfee(String cliniclocalclinicfee) {
		this.cliniclocalclinicfee = cliniclocalclinicfee;
	}
	public String getCliniclocalno() {
		return cliniclocalno;
	}
	public void setCliniclocalno(String cliniclocalno) {
		this.cliniclocalno = cliniclocalno;
	}
	public String getClinictypename() {
		return clinictypename;
	}
	public void setClinictypename(String clinictypename) {
		this.clinictypename = clinictypename;
	}
	public String getVisitno() {
		return visitno;
	}
	public void setVisitno(String visitno) {
		this.visitno = visitno;
	}
	public String getPaymentid() {
		return paymentid;
	}
	public void setPaymentid(String paymentid) {
		this.paymentid = paymentid;
	}
	public String getPaymentitem() {
		return paymentitem;
	}
	public void setPaymentitem(String paymentitem) {
		this.paymentitem = paymentitem;
	}
	public String getPaymenttype() {
		return paymenttype;
	}
	public void setPaymenttype(String paymenttype) {
		this.paymenttype = paymenttype;
	}
	/**
	 * The amount is stored as text; a caller summing amounts must parse each one and decide how to
	 * treat null or blank.
	 */
	public String getPaymentamount() {
		return paymentamount;
	}
	public void setPaymentamount(String paymentamount) {
		this.paymentamount = paymentamount;
	}
	public String getPaymentstatus() {
		return paymentstatus;
	}
	public void setPaymentstatus(String paymentstatus) {
		this.paymentstatus = paymentstatus;
	}
	public String getPaymentbillno() {
		return paymentbillno;
	}
	public void setPaymentbillno(String paymentbillno) {
		this.paymentbillno = paymentbillno;
	}
	public String getPaymenttransno() {
		return paymenttransno;
	}
	public void setPaymenttransno(String paymenttransno) {
		this.paymenttransno = paymenttransno;
	}
	public String getPaymentbatchno() {
		return paymentbatchno;
	}
	public void setPaymentbatchno(String paymentbatchno) {
		this.paymentbatchno = paymentbatchno;
	}
	public String getPaymentcreatetime() {
		return paymentcreatetime;
	}
	public void setPaymentcreatetime(String paymentcreatetime) {
		this.paymentcreatetime = paymentcreatetime;
	}
	public String getPaymenttime() {
		return paymenttime;
	}
	public void setPaymenttime(String paymenttime) {
		this.paymenttime = paymenttime;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getRcptno() {
		return rcptno;
	}
	public void setRcptno(String rcptno) {
		// The last accessor pair writes only its own field; no setter in the class touches any
		// other field.
		this.rcptno = rcptno;
	}
}
