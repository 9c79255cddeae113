/*
 * Unchecked exception that holds a UI state key, an error code and a message; unlike the read
 * variant it takes no cause, and getMessage returns the stored message.
 */
package com.wellato.web.exception;

public class UIStateSetException extends RuntimeException{

	private String errorCode = "";
	private String key = "";
	private String message = "";
	
	public UIStateSetException(String key, String errorCode, String message) {
		super();
		this.errorCode = errorCode;
		this.message = message;
		this.key = key;
	}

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
