/*
 * Holds the result of one request: a result code, the content and an optional error text.
 */
package com.dalrator.sdk.engine.levelhandler;

/**
 * The result of one request: code 0 for an HTTP 2xx reply, else the HTTP status (or -1 when no
 * reply came), with the body as content.
 */
public class AyResponse {

	private int resultCode;
	private String content;
	private String errorInfo;

	public AyResponse(int resultCode, String content) {
		this.resultCode = resultCode;
		this.content = content;
	}

	/**
	 * With the two-argument constructor, errorInfo stays null.
	 */
	public AyResponse(int resultCode, String content, String errorInfo) {
		this(resultCode, content);
		this.errorInfo = errorInfo;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getContent() {
		return content;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
