/*
 * Serializable holder for one frequently used patient record, passed between screens. Every field
 * has a getter and setter except paramValue, which can only be read.
 */
package com.dallerio.commonpatient.bean;

import java.io.Serializable;

/**
 * 常用就诊人
 */
public class CommonPatientBean implements Serializable {

	/**
	 * A fixed version id. Changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id identifies this record, while userId identifies the owning account, so one user can hold
	 * several records.
	 */
	private String id; // 记录id
	private String userId; // 所属用户id
	private String name; // 姓名
	private String idNo; // 身份证号
	private String mobelPhone; // 手机号
	private String sexName; // 性别
	private String relationshipName; // 关系
	private String bindingPid; // 就诊号
	private String securityUserBaseinfoId; // 患者基本信息id
	/**
	 * Only a getter exists, so no method in this class ever assigns the value.
	 */
	private String paramValue; // 允许的就诊人数（列表页读最后一行的值）

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getMobelPhone() {
		return mobelPhone;
	}

	public void setMobelPhone(String mobelPhone) {
		this.mobelPhone = mobelPhone;
	}

	public String getSexName() {
		return sexName;
	}

	public void setSexName(String sexName) {
		this.sexName = sexName;
	}

	public String getRelationshipName() {
		return relationshipName;
	}

	public void setRelationshipName(String relationshipName) {
		this.relationshipName = relationshipName;
	}

	public String getBindingPid() {
		return bindingPid;
	}

	public void setBindingPid(String bindingPid) {
		this.bindingPid = bindingPid;
	}

	public String getSecurityUserBaseinfoId() {
		return securityUserBaseinfoId;
	}

	public void setSecurityUserBaseinfoId(String securityUserBaseinfoId) {
		this.securityUserBaseinfoId = securityUserBaseinfoId;
	}

	public String getParamValue() {
		return paramValue;
	}
}
