/*
 * Stand-in for the runtime's data store entry, written for this project from its callers: one
 * value the app keeps on the client, written as a cookie or as a Set-Cookie header.
 */
package com.konylabs.api.ui.structures;

import java.io.Serializable;

public class DataStoreStructure implements Serializable {

	private final String key;
	private final String value;
	private final int maxage;
	private final boolean secure;
	private final boolean httponly;
	private final boolean setHeader;
	private final String domain;

	public DataStoreStructure(String key, String value, int maxage, boolean secure, boolean httponly,
			boolean setHeader, String domain) {
		this.key = key;
		this.value = value;
		this.maxage = maxage;
		this.secure = secure;
		this.httponly = httponly;
		this.setHeader = setHeader;
		this.domain = domain;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public int getMaxage() {
		return maxage;
	}

	public boolean isSecure() {
		return secure;
	}

	public boolean isHttponly() {
		return httponly;
	}

	public boolean isSetHeader() {
		return setHeader;
	}

	public String getDomain() {
		return domain;
	}
}
