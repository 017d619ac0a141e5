package com.jalrovex.data;

/**
 * One push message. Every field is a string, ids and dates included. Getters exist only for alert,
 * addDate, productId, title, link, productType, buyId and action.
 */
public class MessageData {
	private String pushId;
	private String pushType;
	private String deviceId;
	private String channels;
	private String alert;
	private String state;
	private String addDate;
	private String pushDate;
	/**
	 * uid and userId are two separate fields, each with its own setter. Setting one leaves the
	 * other unchanged.
	 */
	private String uid;
	private String userId;
	private String productId;
	private String sourceId;
	private String title;
	private String presetTime;
	private String groupPushType;
	private String link;
	private String productType;
	private String appId;
	private String buyId;
	/**
	 * action and link are stored as given, and nothing here checks their form.
	 */
	private String action;

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPresetTime(String presetTime) {
		this.presetTime = presetTime;
	}

	public void setGroupPushType(String groupPushType) {
		this.groupPushType = groupPushType;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getBuyId() {
		return buyId;
	}

	public void setBuyId(String buyId) {
		this.buyId = buyId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
