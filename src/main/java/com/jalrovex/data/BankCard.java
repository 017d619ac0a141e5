package com.jalrovex.data;

import com.jalrovex.util.AppFlags.BankType;

import java.io.Serializable;

/**
 * A bound card or a bank in the pick list. It is Serializable because BankClickListener puts it in
 * a result intent.
 */
public class BankCard implements Serializable {
	private String payChannel;
	private String bankName;
	private String realName;
	private String cardNumber;
	private String url;
	private String idNumber;
	/**
	 * The limits are whole ints, kept as the server sends them, and are 0 when unset.
	 */
	private int singleLimit;
	private int dailyLimit;
	private String bankCode;
	/**
	 * This is false unless set.
	 */
	private boolean support;
	private String bankId;
	private String bankLogo;
	private String phone;
	private String cardId;
	private String chinaPayCode;

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public int getSingleLimit() {
		return singleLimit;
	}

	public void setSingleLimit(int singleLimit) {
		this.singleLimit = singleLimit;
	}

	public int getDailyLimit() {
		return dailyLimit;
	}

	public void setDailyLimit(int dailyLimit) {
		this.dailyLimit = dailyLimit;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public boolean isSupport() {
		return support;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankLogo() {
		return bankLogo;
	}

	public void setBankLogo(String bankLogo) {
		this.bankLogo = bankLogo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCardId() {
		return cardId;
	}

	public String getChinaPayCode() {
		return chinaPayCode;
	}

	/**
	 * The channel the server names for the card ("ldys", "chinapay", "ebatong", "llzf", ...) as a
	 * BankType; a channel with no type of its own is normal.
	 */
	public BankType getBankType() {
		// These two channel names differ from their BankType names, so they are mapped before the
		// name match.
		if ("ebatong".equals(payChannel)) {
			return BankType.ebat;
		}
		if ("llzf".equals(payChannel)) {
			return BankType.lianlian;
		}
		for (BankType type : BankType.values()) {
			// Any other channel must equal a BankType name exactly, including case.
			if (type.name().equals(payChannel)) {
				return type;
			}
		}
		// A null or unmatched channel falls back to normal.
		return BankType.normal;
	}
}
