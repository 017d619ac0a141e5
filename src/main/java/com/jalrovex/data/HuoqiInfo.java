package com.jalrovex.data;

import java.util.List;

/**
 * Income totals, yesterday's figures and a daily earn history. Every amount here is held as a
 * string, so parse it before doing any arithmetic.
 */
public class HuoqiInfo {
	private String itype;
	private String totalCurrentIncome;
	private String totalFixedIncome;
	private String currentYesterday;
	private String fixedYesterday;
	private String totalMoney;
	private List<DailyEarnRecord> dailyEarns;

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getTotalCurrentIncome() {
		return totalCurrentIncome;
	}

	public void setTotalCurrentIncome(String totalCurrentIncome) {
		this.totalCurrentIncome = totalCurrentIncome;
	}

	public void setTotalFixedIncome(String totalFixedIncome) {
		this.totalFixedIncome = totalFixedIncome;
	}

	public String getCurrentYesterday() {
		return currentYesterday;
	}

	public void setCurrentYesterday(String currentYesterday) {
		this.currentYesterday = currentYesterday;
	}

	public void setFixedYesterday(String fixedYesterday) {
		this.fixedYesterday = fixedYesterday;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public List<DailyEarnRecord> getDailyEarns() {
		return dailyEarns;
	}

	public void setDailyEarns(List<DailyEarnRecord> dailyEarns) {
		this.dailyEarns = dailyEarns;
	}

	/**
	 * One day of the earn history. Rate and earn are floats, not strings like the totals above,
	 * and a float keeps only about seven significant digits.
	 */
	public static class DailyEarnRecord {
		private String date;
		private float annualRate;
		private float tenKEarn;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public float getAnnualRate() {
			return annualRate;
		}

		public void setAnnualRate(float annualRate) {
			this.annualRate = annualRate;
		}

		public float getTenKEarn() {
			return tenKEarn;
		}

		public void setTenKEarn(float tenKEarn) {
			this.tenKEarn = tenKEarn;
		}
	}
}
