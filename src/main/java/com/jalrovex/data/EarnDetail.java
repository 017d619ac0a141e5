package com.jalrovex.data;

import java.util.List;

/**
 * Week and month totals as text, plus one entry per day.
 */
public class EarnDetail {
	private String weekIncome;
	private String monthIncome;
	/**
	 * This is null until set. Callers must check it before iterating.
	 */
	private List<DayEarnItem> dayEarnList;

	public String getWeekIncome() {
		return weekIncome;
	}

	public void setWeekIncome(String weekIncome) {
		this.weekIncome = weekIncome;
	}

	public String getMonthIncome() {
		return monthIncome;
	}

	public void setMonthIncome(String monthIncome) {
		this.monthIncome = monthIncome;
	}

	public List<DayEarnItem> getDayEarnList() {
		return dayEarnList;
	}

	public void setDayEarnList(List<DayEarnItem> dayEarnList) {
		this.dayEarnList = dayEarnList;
	}

	public static class DayEarnItem {
		private String date;
		/**
		 * A float, so the daily amounts are approximate. Format them before showing.
		 */
		private float earning;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public float getEarning() {
			return earning;
		}

		public void setEarning(float earning) {
			this.earning = earning;
		}
	}
}
