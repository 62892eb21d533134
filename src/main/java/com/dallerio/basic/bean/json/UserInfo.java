/*
 * Plain mutable holder for the logged-in user's profile. Every field is a string with a getter and
 * setter and no checks, so any field stays null until it is set.
 */
package com.dallerio.basic.bean.json;

/**
 * 登录用户的信息
 */
public class UserInfo {

	private String userId;
	/**
	 * A patient base-info id, kept apart from userId. The same key name is what the report pages
	 * send when they query by patient.
	 */
	private String securityUserBaseinfoId;
	private String name;
	/**
	 * Sex is stored both as an id and as a display name. Setting one never updates the other, so
	 * callers must keep them in step.
	 */
	private String commConfigSexId;
	private String commConfigSexName;
	private String idNo;
	private String email;
	private String mobileTel;
	/**
	 * Bound visit number. The patient form and CommonPatientBean use the same name, bindingPid,
	 * for this value.
	 */
	private String bindingPid;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSecurityUserBaseinfoId() {
		return securityUserBaseinfoId;
	}

	public void setSecurityUserBaseinfoId(String securityUserBaseinfoId) {
		this.securityUserBaseinfoId = securityUserBaseinfoId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommConfigSexId() {
		return commConfigSexId;
	}

	public void setCommConfigSexId(String commConfigSexId) {
		this.commConfigSexId = commConfigSexId;
	}

	public String getCommConfigSexName() {
		return commConfigSexName;
	}

	public void setCommConfigSexName(String commConfigSexName) {
		this.commConfigSexName = commConfigSexName;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public void setMobileTel(String mobileTel) {
		this.mobileTel = mobileTel;
	}

	public String getBindingPid() {
		return bindingPid;
	}

	public void setBindingPid(String bindingPid) {
		this.bindingPid = bindingPid;
	}
}
