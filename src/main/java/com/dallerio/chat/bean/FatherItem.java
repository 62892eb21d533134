/*
 * Plain holder for a dictionary name and two counts, all kept as strings, so no numeric check or
 * conversion happens when they are set.
 */
package com.dallerio.chat.bean;

public class FatherItem {
    private String dictName;
    private String currentCount;
    private String totalCount;

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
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
