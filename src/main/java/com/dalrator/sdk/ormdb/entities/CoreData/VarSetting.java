/*
 * One settings row. key and domain are public and mutable, while the value is read-only after
 * construction.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

/**
 * One row of the app's settings: a value under a key and a domain.
 */
public class VarSetting {

	public String key;
	public String domain;
	private String value;

	public VarSetting(String key, String domain, String value) {
		this.key = key;
		this.domain = domain;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
