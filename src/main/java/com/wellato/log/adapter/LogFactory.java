package com.wellato.log.adapter;

/**
 * Hands out the project's loggers, one per class, backed by java.util.logging.
 */
public class LogFactory {

	public static Logger getLogger(Class clazz) {
		return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
	}
}
