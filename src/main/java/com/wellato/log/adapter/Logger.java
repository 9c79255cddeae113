package com.wellato.log.adapter;

import java.util.logging.Level;

/**
 * The project's logger over java.util.logging: debug is FINE, warn is WARNING and error is SEVERE.
 */
public class Logger {

	private final java.util.logging.Logger logger;

	Logger(java.util.logging.Logger logger) {
		this.logger = logger;
	}

	public void debug(Object message) {
		logger.log(Level.FINE, String.valueOf(message));
	}

	public void warn(Object message) {
		logger.log(Level.WARNING, String.valueOf(message));
	}

	public void warn(Object message, Throwable t) {
		logger.log(Level.WARNING, String.valueOf(message), t);
	}

	public void error(Object message) {
		logger.log(Level.SEVERE, String.valueOf(message));
	}

	public void error(Object message, Throwable t) {
		logger.log(Level.SEVERE, String.valueOf(message), t);
	}
}
