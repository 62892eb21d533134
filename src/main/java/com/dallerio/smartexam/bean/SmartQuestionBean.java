/*
 * Holds one self-diagnosis question as serializable strings, linking the question text to a body
 * part and a symptom by their ids; it has only getters and setters and no checks.
 */
package com.dallerio.smartexam.bean;

import java.io.Serializable;

/**
 * 智能自诊问题类
 */
public class SmartQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;// ID
	private String partsId;// 体貌id
	private String symptomsId;// 症状ID
	/**
	 * The order is stored as text, so sorting by this String directly puts "10" before "2".
	 */
	private String seqNo;// 顺序
	private String question;// 问卷内容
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
	public String getSymptomsId() {
		return symptomsId;
	}
	public void setSymptomsId(String symptomsId) {
		this.symptomsId = symptomsId;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}

	
}
