package com.jalrovex.data;

/**
 * One item of the main screen data. productName, rate, bonusRate and productType have getters but
 * no setters here, so none of this class's setters changes them.
 */
public class MainData {
	private String type;
	private String align;
	private String clickType;
	private String tag;
	private String background;
	private String title;
	private String desc;
	private String productId;
	private String url;
	/**
	 * The sale window is held as longs, unlike the string fields. Both are 0 until set.
	 */
	private long saleStartTime;
	private long saleEndTime;
	private String productName;
	private String rate;
	private String bonusRate;
	private String productType;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getClickType() {
		return clickType;
	}

	public void setClickType(String clickType) {
		this.clickType = clickType;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public String getProductName() {
		return productName;
	}

	public String getRate() {
		return rate;
	}

	public String getBonusRate() {
		return bonusRate;
	}

	public String getProductType() {
		return productType;
	}
}
