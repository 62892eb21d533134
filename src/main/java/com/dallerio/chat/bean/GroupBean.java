/*
 * Serializable holder for a group name and its current and total counts, all kept as strings.
 */
package com.dallerio.chat.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {
	/**
	 * A fixed version ID keeps serialized instances readable after compatible edits to the class;
	 * changing it makes earlier streams fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String groupName;
    private String currentCount;
    private String totalCount;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
