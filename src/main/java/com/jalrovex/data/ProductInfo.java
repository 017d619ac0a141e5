package com.jalrovex.data;

import java.io.Serializable;

/**
 * Product data plus the user's holding in it. The class is Serializable with no serialVersionUID,
 * so the id is computed from the class shape. Adding, removing or retyping a field makes instances
 * written under the old shape fail to read.
 */
public class ProductInfo implements Serializable {
	/**
	 * Every amount, rate and count below is held as a string. Compare them as numbers only after
	 * parsing: as text, "1000" sorts before "200".
	 */
	private String productId;
	private String productName;
	private String bankName;
	private String bankLogo;
	private String productCode;
	private String currency;
	private String rate;
	private String periodDays;
	private String level;
	private String lowestAmount;
	private String field;
	private String incomeType;
	private String incomeStartDate;
	private String incomeEndDate;
	private String recommend;
	private String recommendDesc;
	private String saleState;
	private String cashState;
	/**
	 * buyNum, buyCounts and buyCount are three separate fields. Setting one leaves the others
	 * unchanged, and only buyCount has a getter.
	 */
	private String buyNum;
	private String rowNumber;
	private String increaseAmount;
	private String deadline;
	private String descUrl;
	private String subsidy;
	private String subsidyRate;
	private String remainingAmount;
	private String buyCounts;
	private String currentBuyMoney;
	/**
	 * limitMoney, limitTotalMoney and upperAmount are separate strings. Nothing here checks one
	 * against another or against lowestAmount.
	 */
	private String limitMoney;
	private String limitTotalMoney;
	private String upperAmount;
	private String buyCount;
	/**
	 * This is the product's own totalMoney. IncomeSummary.getTotalMoney reads ioninvest instead.
	 */
	private String totalMoney;
	private String riskUrl;
	private String lawUrl;
	private String productType;
	private String rateScope;
	/**
	 * The sale window is held as longs and is 0 until set, so a value of 0 cannot be told apart
	 * from an unset one.
	 */
	private long saleStartTime;
	private long saleEndTime;
	/**
	 * saleDate is text kept apart from the long sale window; setting one does not update the
	 * other.
	 */
	private String saleDate;
	private String incomeStatus;
	private String cancelFlag;
	/**
	 * investAmount, gain, receivedAmount and gainRate are independent strings. gainRate is not
	 * computed here from gain and investAmount.
	 */
	private String investAmount;
	private String gain;
	private String receivedAmount;
	private String gainRate;
	private String investType;
	private String earnings;
	private String couponAmount;
	/**
	 * amount and investAmount are separate fields; amount has a setter but no getter here.
	 */
	private String amount;
	private String hasObtain;
	/**
	 * The progress index is an int that starts at 0, so an unset value cannot be told apart from a
	 * set 0.
	 */
	private int progressIndex;
	private String buyId;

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

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankLogo() {
		return bankLogo;
	}

	public void setBankLogo(String bankLogo) {
		this.bankLogo = bankLogo;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getPeriodDays() {
		return periodDays;
	}

	public void setPeriodDays(String periodDays) {
		this.periodDays = periodDays;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLowestAmount() {
		return lowestAmount;
	}

	public void setLowestAmount(String lowestAmount) {
		this.lowestAmount = lowestAmount;
	}

	public void setField(String field) {
		this.field = field;
	}

	public void setIncomeType(String incomeType) {
		this.incomeType = incomeType;
	}

	public String getIncomeStartDate() {
		return incomeStartDate;
	}

	public void setIncomeStartDate(String incomeStartDate) {
		this.incomeStartDate = incomeStartDate;
	}

	public String getIncomeEndDate() {
		return incomeEndDate;
	}

	public void setIncomeEndDate(String incomeEndDate) {
		this.incomeEndDate = incomeEndDate;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getRecommendDesc() {
		return recommendDesc;
	}

	public void setRecommendDesc(String recommendDesc) {
		this.recommendDesc = recommendDesc;
	}

	public void setSaleState(String saleState) {
		this.saleState = saleState;
	}

	public void setCashState(String cashState) {
		this.cashState = cashState;
	}

	public void setBuyNum(String buyNum) {
		this.buyNum = buyNum;
	}

	public void setRowNumber(String rowNumber) {
		this.rowNumber = rowNumber;
	}

	public String getIncreaseAmount() {
		return increaseAmount;
	}

	public void setIncreaseAmount(String increaseAmount) {
		this.increaseAmount = increaseAmount;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getDescUrl() {
		return descUrl;
	}

	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}

	public String getSubsidy() {
		return subsidy;
	}

	public void setSubsidy(String subsidy) {
		this.subsidy = subsidy;
	}

	public String getSubsidyRate() {
		return subsidyRate;
	}

	public void setSubsidyRate(String subsidyRate) {
		this.subsidyRate = subsidyRate;
	}

	public String getRemainingAmount() {
		return remainingAmount;
	}

	public void setRemainingAmount(String remainingAmount) {
		this.remainingAmount = remainingAmount;
	}

	public void setBuyCounts(String buyCounts) {
		this.buyCounts = buyCounts;
	}

	public String getCurrentBuyMoney() {
		return currentBuyMoney;
	}

	public void setCurrentBuyMoney(String currentBuyMoney) {
		this.currentBuyMoney = currentBuyMoney;
	}

	public String getLimitMoney() {
		return limitMoney;
	}

	public void setLimitMoney(String limitMoney) {
		this.limitMoney = limitMoney;
	}

	public String getLimitTotalMoney() {
		return limitTotalMoney;
	}

	public void setLimitTotalMoney(String limitTotalMoney) {
		this.limitTotalMoney = limitTotalMoney;
	}

	public String getUpperAmount() {
		return upperAmount;
	}

	public void setUpperAmount(String upperAmount) {
		this.upperAmount = upperAmount;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getRiskUrl() {
		return riskUrl;
	}

	public void setRiskUrl(String riskUrl) {
		this.riskUrl = riskUrl;
	}

	public String getLawUrl() {
		return lawUrl;
	}

	public void setLawUrl(String lawUrl) {
		this.lawUrl = lawUrl;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getRateScope() {
		return rateScope;
	}

	public void setRateScope(String rateScope) {
		this.rateScope = rateScope;
	}

	public long getSaleStartTime() {
		return saleStartTime;
	}

	public void setSaleStartTime(long saleStartTime) {
		this.saleStartTime = saleStartTime;
	}

	public long getSaleEndTime() {
		return saleEndTime;
	}

	public void setSaleEndTime(long saleEndTime) {
		this.saleEndTime = saleEndTime;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}

	public String getIncomeStatus() {
		return incomeStatus;
	}

	public void setIncomeStatus(String incomeStatus) {
		this.incomeStatus = incomeStatus;
	}

	public String getCancelFlag() {
		return cancelFlag;
	}

	public void setCancelFlag(String cancelFlag) {
		this.cancelFlag = cancelFlag;
	}

	public String getInvestAmount() {
		return investAmount;
	}

	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}

	public String getGain() {
		return gain;
	}

	public void setGain(String gain) {
		this.gain = gain;
	}

	public String getReceivedAmount() {
		return receivedAmount;
	}

	public void setReceivedAmount(String receivedAmount) {
		this.receivedAmount = receivedAmount;
	}

	public String getGainRate() {
		return gainRate;
	}

	public void setGainRate(String gainRate) {
		this.gainRate = gainRate;
	}

	public String getInvestType() {
		return investType;
	}

	public void setInvestType(String investType) {
		this.investType = investType;
	}

	public String getEarnings() {
		return earnings;
	}

	public void setEarnings(String earnings) {
		this.earnings = earnings;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(String couponAmount) {
		this.couponAmount = couponAmount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getHasObtain() {
		return hasObtain;
	}

	public void setHasObtain(String hasObtain) {
		this.hasObtain = hasObtain;
	}

	public int getProgressIndex() {
		return progressIndex;
	}

	public void setProgressIndex(int progressIndex) {
		this.progressIndex = progressIndex;
	}

	public String getBuyId() {
		return buyId;
	}

	public void setBuyId(String buyId) {
		this.buyId = buyId;
	}
}
