/*
 * Unchecked exception that wraps a cause with an app id, an error code and a message, plus a
 * function name when the five-argument constructor is used.
 */
package com.wellato.web.exception;

public class LuaInvocationException extends RuntimeException{
	private String appID = "";
	private String errorCode = "";
	private String message = "";
	private String methodName = "";
	
	public LuaInvocationException(String appID, String errorCode, String message, Throwable exception) {
		super(exception);
		this.appID = appID;
		this.errorCode = errorCode;
		this.message = message;
	}
	
	public LuaInvocationException(String appID, String funcName, String errorCode, String message, Throwable cause) {
		super(cause);
		this.appID = appID;
		this.errorCode = errorCode;
		this.message = message;
		this.methodName = funcName;
	}

	public String getAppID() {
		return appID;
	}
	/**
	 * Returns the message that was passed in, not the text the superclass would derive from the
	 * cause.
	 */
	public String getMessage() {
		return message;
	}
	public String getErrorCode() {
		return errorCode;
	}
	public String getMethodName() {
		return methodName;
	}
}
