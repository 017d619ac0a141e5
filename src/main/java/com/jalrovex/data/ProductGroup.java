package com.jalrovex.data;

/**
 * One product offered in a group. Rate, cycleDays and lowestAmount are strings, so parse them
 * before comparing: as text, "9" sorts after "30".
 */
public class ProductGroup {
	private String cycle;
	private String groupName;
	private String rate;
	private String productId;
	private String productName;
	private String cycleDays;
	private String lowestAmount;

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCycleDays() {
		return cycleDays;
	}

	public void setCycleDays(String cycleDays) {
		this.cycleDays = cycleDays;
	}

	public String getLowestAmount() {
		return lowestAmount;
	}

	public void setLowestAmount(String lowestAmount) {
		this.lowestAmount = lowestAmount;
	}
}
