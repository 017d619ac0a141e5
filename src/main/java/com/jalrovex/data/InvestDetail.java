package com.jalrovex.data;

import java.io.Serializable;
import java.util.List;

/**
 * Detail for one investment: product data, a daily yield series and progress steps. Each part is
 * null until its setter runs.
 */
public class InvestDetail {
	private ProductInfo productInfo;
	private List<DailyYield> dailyYields;
	private List<ProgressNode> progressNodes;

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	public List<DailyYield> getDailyYields() {
		return dailyYields;
	}

	public void setDailyYields(List<DailyYield> dailyYields) {
		this.dailyYields = dailyYields;
	}

	public List<ProgressNode> getProgressNodes() {
		return progressNodes;
	}

	public void setProgressNodes(List<ProgressNode> progressNodes) {
		this.progressNodes = progressNodes;
	}

	/**
	 * One step of the progress list. The date is kept as plain text.
	 */
	public static class ProgressNode {
		private String title;
		private String date;
		private String desc;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	/**
	 * Serializable, unlike ProgressNode and InvestDetail itself. The yield is held as a string, so
	 * parse it before use.
	 */
	public static class DailyYield implements Serializable {
		private String date;
		private String yield;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getYield() {
			return yield;
		}

		public void setYield(String yield) {
			this.yield = yield;
		}
	}
}
