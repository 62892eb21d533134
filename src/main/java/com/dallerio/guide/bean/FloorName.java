/*
 * Serializable holder for one building name, which is read only through its getter.
 */
package com.dallerio.guide.bean;

import java.io.Serializable;

/**
 * 医院楼宇（楼层指南的楼名）
 */
public class FloorName implements Serializable {

	private static final long serialVersionUID = 1L;
	private String buildingName;// 楼名

	public String getBuildingName() {
		return buildingName;
	}
}
