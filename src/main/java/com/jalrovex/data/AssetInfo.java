package com.jalrovex.data;

/**
 * The account's asset summary. The server's figures are kept as text, except the two amounts
 * below.
 */
public class AssetInfo {
	private String totalAsset;
	private String availableAmount;
	private String cpBalance;
	private String award;
	private String obtain;
	private String onInvest;
	private String yesterdayIncome;
	private String totalIncome;
	/**
	 * These are doubles, default 0 when unset, and carry binary rounding. Format them before
	 * showing.
	 */
	private double huoqiAmount;
	private double dingqiAmount;

	public String getTotalAsset() {
		return totalAsset;
	}

	public void setTotalAsset(String totalAsset) {
		this.totalAsset = totalAsset;
	}

	public String getAvailableAmount() {
		return availableAmount;
	}

	public void setAvailableAmount(String availableAmount) {
		this.availableAmount = availableAmount;
	}

	public void setCpBalance(String cpBalance) {
		this.cpBalance = cpBalance;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public void setObtain(String obtain) {
		this.obtain = obtain;
	}

	public void setOnInvest(String onInvest) {
		this.onInvest = onInvest;
	}

	public void setYesterdayIncome(String yesterdayIncome) {
		this.yesterdayIncome = yesterdayIncome;
	}

	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}

	public double getHuoqiAmount() {
		return huoqiAmount;
	}

	public void setHuoqiAmount(double huoqiAmount) {
		this.huoqiAmount = huoqiAmount;
	}

	public double getDingqiAmount() {
		return dingqiAmount;
	}

	public void setDingqiAmount(double dingqiAmount) {
		this.dingqiAmount = dingqiAmount;
	}
}
