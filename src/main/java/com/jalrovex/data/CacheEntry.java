package com.jalrovex.data;

public final class CacheEntry {
	/**
	 * Names of HTTP validators that a cache entry can store.
	 */
	public enum HeaderKey {
		Last_Modified, ETag
	}

	public static String headerNameFor(HeaderKey key) {
		// Stays null only if a new enum constant is added without a case.
		String headerName = null;

		switch (key) {
		case Last_Modified:
			headerName = "Last-Modified";
			break;
		case ETag:
			headerName = "ETag";
			break;
		}

		return headerName;
	}

	/**
	 * Maps a stored validator header to the request header that revalidates it. Any other name, or
	 * null, gives null.
	 */
	public static String conditionalHeaderFor(String headerName) {
		if ("Last-Modified".equals(headerName)) {
			return "If-Modified-Since";
		} else if ("ETag".equals(headerName)) {
			return "If-None-Match";
		} else {
			return null;
		}
	}

	private String key;
	private String headerName;
	private String headerValue;
	private String content;

	/**
	 * No-argument constructor; every field stays null.
	 */
	public CacheEntry() {

	}

	public CacheEntry(String key, String headerName, String headerValue,
			String content) {
		this.key = key;
		this.headerName = headerName;
		this.headerValue = headerValue;
		this.content = content;
	}

	public final String getKey() {
		return key;
	}

	public final String getHeaderName() {
		return headerName;
	}

	public final String getHeaderValue() {
		return headerValue;
	}

	public final String getContent() {
		return content;
	}

	@Override
	public final String toString() {
		return "ContentCache [key=" + key + ", headerName=" + headerName
				+ ", headerValue=" + headerValue + ", content=" + content
				+ "]";
	}

}
