package com.jalrovex.data;

/**
 * One purchase row: who bought, how much and when, all as strings.
 */
public class Investor {
	private String mobile;
	private String amount;
	private String buyDate;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBuyDate() {
		return buyDate;
	}

	public void setBuyDate(String buyDate) {
		this.buyDate = buyDate;
	}
}
