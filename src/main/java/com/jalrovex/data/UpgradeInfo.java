package com.jalrovex.data;

/**
 * Upgrade offer: a versionCode int plus content, type and url strings. Each is 0 or null until
 * set.
 */
public class UpgradeInfo {
	private int versionCode;
	private String content;
	private String type;
	private String url;

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
