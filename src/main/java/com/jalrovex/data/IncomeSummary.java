package com.jalrovex.data;

import java.util.List;

/**
 * The term holdings answer: the user's income totals, one page of holdings and its paging.
 */
public class IncomeSummary {
	/**
	 * False until markSummaryRead runs. Nothing here sets it back, so once marked, the object
	 * always reports hasSummary as true.
	 */
	private boolean summary;
	private String yesterdayIncome;
	private String ycIncome;
	private String yfIncome;
	private String totalIncome;
	private String tci;
	private String tfi;
	private String ibalance;
	private String ioninvest;
	/**
	 * Paging for dingqiItems; it is null until setPageData runs.
	 */
	private PageData pageData;
	private List<DingqiItem> dingqiItems;

	public void setYesterdayIncome(String yesterdayIncome) {
		this.yesterdayIncome = yesterdayIncome;
	}

	public void setYcIncome(String ycIncome) {
		this.ycIncome = ycIncome;
	}

	public void setYfIncome(String yfIncome) {
		this.yfIncome = yfIncome;
	}

	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}

	public void setTci(String tci) {
		this.tci = tci;
	}

	public void setTfi(String tfi) {
		this.tfi = tfi;
	}

	public void setIbalance(String ibalance) {
		this.ibalance = ibalance;
	}

	public void setIoninvest(String ioninvest) {
		this.ioninvest = ioninvest;
	}

	public PageData getPageData() {
		return pageData;
	}

	public void setPageData(PageData pageData) {
		this.pageData = pageData;
	}

	public List<DingqiItem> getDingqiItems() {
		return dingqiItems;
	}

	public void setDingqiItems(List<DingqiItem> dingqiItems) {
		this.dingqiItems = dingqiItems;
	}

	/**
	 * Marks the totals read: the term figures are yesterday's term income, the term income so far
	 * and the amount on invest.
	 */
	public void markSummaryRead() {
		summary = true;
	}

	public boolean hasSummary() {
		return summary;
	}

	/**
	 * Reads yfIncome, which setYfIncome fills, so the getter and setter names do not match.
	 */
	public String getYesterdayFixedIncome() {
		return yfIncome;
	}

	/**
	 * Reads tfi, which setTfi fills; tci is a separate field.
	 */
	public String getTotalFixedIncome() {
		return tfi;
	}

	/**
	 * Reads ioninvest, the amount on invest. This class has no totalMoney field, so setIoninvest
	 * sets what this returns.
	 */
	public String getTotalMoney() {
		return ioninvest;
	}

	/**
	 * One term holding on the current page. Amounts, dates and status are all held as strings.
	 */
	public static class DingqiItem {
		private String rec;
		private String pdId;
		private String pdName;
		private String period;
		private String buyDate;
		private String holdAmount;
		private String type;
		private String earnStatus;
		private String currentObtain;
		private String yesterdayIncome;
		private String endDate;
		private String buyId;
		private String totalEarn;
		private String income;
		private String settleAmount;
		private String hasObtain;

		public void setRec(String rec) {
			this.rec = rec;
		}

		public void setPdId(String pdId) {
			this.pdId = pdId;
		}

		public String getPdName() {
			return pdName;
		}

		public void setPdName(String pdName) {
			this.pdName = pdName;
		}

		public String getPeriod() {
			return period;
		}

		public void setPeriod(String period) {
			this.period = period;
		}

		public void setBuyDate(String buyDate) {
			this.buyDate = buyDate;
		}

		public String getHoldAmount() {
			return holdAmount;
		}

		public void setHoldAmount(String holdAmount) {
			this.holdAmount = holdAmount;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getEarnStatus() {
			return earnStatus;
		}

		public void setEarnStatus(String earnStatus) {
			this.earnStatus = earnStatus;
		}

		public void setCurrentObtain(String currentObtain) {
			this.currentObtain = currentObtain;
		}

		public String getYesterdayIncome() {
			return yesterdayIncome;
		}

		public void setYesterdayIncome(String yesterdayIncome) {
			this.yesterdayIncome = yesterdayIncome;
		}

		public String getEndDate() {
			return endDate;
		}

		public void setEndDate(String endDate) {
			this.endDate = endDate;
		}

		public String getBuyId() {
			return buyId;
		}

		public void setBuyId(String buyId) {
			this.buyId = buyId;
		}

		public String getTotalEarn() {
			return totalEarn;
		}

		public void setTotalEarn(String totalEarn) {
			this.totalEarn = totalEarn;
		}

		public void setIncome(String income) {
			this.income = income;
		}

		public String getSettleAmount() {
			return settleAmount;
		}

		public void setSettleAmount(String settleAmount) {
			this.settleAmount = settleAmount;
		}

		public void setHasObtain(String hasObtain) {
			this.hasObtain = hasObtain;
		}
	}
}
