package com.jalrovex.data;

import java.io.Serializable;

/**
 * Serializable with no serialVersionUID, so its id follows the class shape. Changing the fields
 * makes instances written before the change fail to read.
 */
public class UserInfo implements Serializable {
	private String photo;
	private String userName;
	private String mobile;
	/**
	 * bindCardFlag and riskLevel are strings, not booleans or ints, so compare their text.
	 */
	private String bindCardFlag;
	private String inviteCode;
	private String riskLevel;
	private String userId;
	private String payPassword;

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBindCardFlag() {
		return bindCardFlag;
	}

	public void setBindCardFlag(String bindCardFlag) {
		this.bindCardFlag = bindCardFlag;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public String getRiskLevel() {
		return riskLevel;
	}

	public void setRiskLevel(String riskLevel) {
		this.riskLevel = riskLevel;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPayPassword() {
		return payPassword;
	}

	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}
}
