/*
 * Serializable read-only holder for one floor: its number, its department text, and the plan image
 * path that BuildFloorAdapter passes to FloatNoActivity.
 */
package com.dallerio.guide.bean;

import java.io.Serializable;

/**
 * 楼层信息：楼层号、本层科室、楼层平面图路径
 */
public class FloorNoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String floorNo;// 楼层号
	private String deptName;// 本层科室
	/**
	 * Passed on unchanged as the imagePaths extra.
	 */
	private String imagePaths;// 楼层平面图路径

	public String getFloorNo() {
		return floorNo;
	}

	public String getDeptName() {
		return deptName;
	}

	public String getImagePaths() {
		return imagePaths;
	}
}
