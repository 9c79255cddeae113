/*
 * Holds the string error codes W1000 through W1004 as constants, for use as errorCode values.
 */
package com.wellato.web.exception;

public interface ExceptionCodes {
	public static final String WAP_METHOD_INVOCATION_CODE = "W1000";
	public static final String WAP_FUNCTION_INVOCATION_CODE = "W1001";
	public static final String LUA_INITIALIZATION_ERROR = "W1002";
	public static final String KEY_NOT_FOUND = "W1003";
	public static final String UNABLE_TO_SET_KEY = "W1004";
}
