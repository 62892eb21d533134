/*
 * Carries one self-diagnosis outcome: the part, symptom and question ids it answers, a visit
 * recommendation, up to three recommended departments each with a code field, and a spare extra
 * field. Every value is a string with a plain getter and setter and no checks, so any field stays
 * null until it is set.
 */
package com.dallerio.smartexam.bean;

import java.io.Serializable;

/**
 * 智能自诊结果类
 */
public class SmartResultBean implements Serializable {

	/**
	 * Fixed serialization version; keep it unchanged across compatible field changes so that
	 * instances serialized earlier still read back.
	 */
	private static final long serialVersionUID = 1L;

	private String partsId;// 部位Id
	private String symptomsId;// 症状ID
	private String questionId;// 问题ID
	private String visitRecommend;// 就诊建议
	/**
	 * Department names and codes are paired by suffix: recommendDept1 goes with deptCode1, and the
	 * same holds for 2 and 3. The setters do not keep the pairs in step, so callers must set both
	 * values of a pair.
	 */
	private String recommendDept1;// 推荐科室1
	private String recommendDept2;// 推荐科室2
	private String recommendDept3;// 推荐科室3
	private String expand;// 扩展字段
	private String deptCode1;// 推荐科室1 code
	private String deptCode2;// 推荐科室2 code
	private String deptCode3;// 推荐科室3 code

	
	public String getPartsId() {
		return partsId;
	}


	public void setPartsId(String partsId) {
		this.partsId = partsId;
	}


	public String getSymptomsId() {
		return symptomsId;
	}


	public void setSymptomsId(String symptomsId) {
		this.symptomsId = symptomsId;
	}


	public String getQuestionId() {
		return questionId;
	}


	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}


	public String getVisitRecommend() {
		return visitRecommend;
	}


	public void setVisitRecommend(String visitRecommend) {
		this.visitRecommend = visitRecommend;
	}


	public String getRecommendDept1() {
		return recommendDept1;
	}


	public void setRecommendDept1(String recommendDept1) {
		this.recommendDept1 = recommendDept1;
	}


	public String getRecommendDept2() {
		return recommendDept2;
	}


	public void setRecommendDept2(String recommendDept2) {
		this.recommendDept2 = recommendDept2;
	}


	public String getRecommendDept3() {
		return recommendDept3;
	}


	public void setRecommendDept3(String recommendDept3) {
		this.recommendDept3 = recommendDept3;
	}


	public String getExpand() {
		return expand;
	}


	public void setExpand(String expand) {
		this.expand = expand;
	}


	


	public String getDeptCode1() {
		return deptCode1;
	}


	public void setDeptCode1(String deptCode1) {
		this.deptCode1 = deptCode1;
	}


	public String getDeptCode2() {
		return deptCode2;
	}


	public void setDeptCode2(String deptCode2) {
		this.deptCode2 = deptCode2;
	}


	public String getDeptCode3() {
		return deptCode3;
	}


	public void setDeptCode3(String deptCode3) {
		this.deptCode3 = deptCode3;
	}

}
