/*
 * Invitation details for a conference room: MessageIncoming sets the room's local name and the
 * parsed password, which may be null.
 */
package com.dallerio.chat.bean;

public class MultyInviteBean {

    private String multyId;
    private String passWord;

    public String getMultyId() {
        return multyId;
    }

    public void setMultyId(String multyId) {
        this.multyId = multyId;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

}
