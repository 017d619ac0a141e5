package com.jalrovex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Coupons with the cash balance (pay screen), or the new user's coupons with the product offered
 * at sign-up (register answer).
 */
public class CouponList implements Serializable {
	/**
	 * The list starts empty, so add works at once. setCoupons may replace it with null; getCoupon
	 * allows that, but add then throws.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();
	/**
	 * The balance is 0 unless set.
	 */
	private double balance;
	/**
	 * This is null until set.
	 */
	private ProductInfo product;

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}

	public void add(Coupon coupon) {
		coupons.add(coupon);
	}

	public void setProduct(ProductInfo product) {
		this.product = product;
	}

	/**
	 * Returns the first coupon, or null when the list is null or empty.
	 */
	public Coupon getCoupon() {
		return coupons == null || coupons.isEmpty() ? null : coupons.get(0);
	}

	public ProductInfo getProduct() {
		return product;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	/**
	 * One coupon, Serializable along with its list. userCouponId, not couponId, opens the products
	 * the coupon can be used on.
	 */
	public static class Coupon implements Serializable {
		private String couponId;
		private String couponName;
		private String memo;
		private String productId;
		private String productType;
		private String userCouponId;
		/**
		 * minMoney and money keep the server's text. Compare them only after parsing.
		 */
		private String minMoney;
		private String money;
		private String vsMoneyState;
		/**
		 * state and stateName are separate fields: the code and its display text. Each must be set
		 * on its own.
		 */
		private String state;
		private String addDate;
		/**
		 * The expire date is text as received and is not checked here.
		 */
		private String expireDate;
		private String desc;
		private String sender;
		private String getType;
		private String stateName;
		private String couponType;
		private String buyId;

		public String getCouponId() {
			return couponId;
		}

		public void setCouponId(String couponId) {
			this.couponId = couponId;
		}

		public String getCouponName() {
			return couponName;
		}

		public void setCouponName(String couponName) {
			this.couponName = couponName;
		}

		public String getMemo() {
			return memo;
		}

		public void setMemo(String memo) {
			this.memo = memo;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public void setProductType(String productType) {
			this.productType = productType;
		}

		public String getUserCouponId() {
			return userCouponId;
		}

		public void setUserCouponId(String userCouponId) {
			this.userCouponId = userCouponId;
		}

		public String getMinMoney() {
			return minMoney;
		}

		public void setMinMoney(String minMoney) {
			this.minMoney = minMoney;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getVsMoneyState() {
			return vsMoneyState;
		}

		public void setVsMoneyState(String vsMoneyState) {
			this.vsMoneyState = vsMoneyState;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setAddDate(String addDate) {
			this.addDate = addDate;
		}

		public String getExpireDate() {
			return expireDate;
		}

		public void setExpireDate(String expireDate) {
			this.expireDate = expireDate;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public void setGetType(String getType) {
			this.getType = getType;
		}

		public String getStateName() {
			return stateName;
		}

		public void setStateName(String stateName) {
			this.stateName = stateName;
		}

		public void setCouponType(String couponType) {
			this.couponType = couponType;
		}

		public void setBuyId(String buyId) {
			this.buyId = buyId;
		}
	}
}
