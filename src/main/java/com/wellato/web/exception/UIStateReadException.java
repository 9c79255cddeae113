/*
 * Unchecked exception that holds a UI state key, an error code and a message, and optionally wraps
 * a cause.
 */
package com.wellato.web.exception;

public class UIStateReadException extends RuntimeException{

	private String errorCode = "";
	private String key = "";
	private String message = "";
	
	public UIStateReadException(String key, String errorCode, String message) {
		super();
		this.errorCode = errorCode;
		this.message = message;
		this.key = key;
	}
	
	public UIStateReadException(String key, String errorCode, String message, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
		this.message = message;
		this.key = key;
	}

	/**
	 * Overrides getMessage to return the stored message, ignoring any message of the cause.
	 */
	public String getMessage() {
		return message;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getKey() {
		return key;
	}
}
