package com.jalrovex.data;

import java.io.Serializable;

/**
 * A row of the account record list. It is Serializable because the whole record goes in the
 * withdrawal progress intent.
 */
public class AccountDetail implements Serializable {
	private String typeName;
	private String addDate;
	/**
	 * money and the date fields keep the server's text unparsed. Sums, comparisons or sorting need
	 * parsing first.
	 */
	private String money;
	private String type;
	private String memo;
	private String bizType;
	private String orderName;
	/**
	 * state and type are codes kept as text. Compare them as strings.
	 */
	private String state;
	private String finishDate;
	private String predictTime;
	private String result;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}

	public String getPredictTime() {
		return predictTime;
	}

	public void setPredictTime(String predictTime) {
		this.predictTime = predictTime;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
