package com.telmerex.jni;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JNILogger {

	private static Logger log = LoggerFactory.getLogger(JNILogger.class);

	/**
	 * Log debug message
	 * 
	 * @param className
	 *            name of source
	 * @param message
	 *            message to log
	 */
	public synchronized static void debug(String className, String message) {
		log.debug(className + ": " + message);
	}

	/**
	 * Log info message
	 * 
	 * @param className
	 *            name of source
	 * @param message
	 *            message to log
	 */
	public synchronized static void info(String className, String message) {
		log.info(className + ": " + message);
	}

	/**
	 * Log warning message
	 * 
	 * @param className
	 *            name of source
	 * @param message
	 *            message to log
	 */
	public synchronized static void warning(String className, String message) {
		log.warn(className + ": " + message);
	}

	/**
	 * Log error message
	 * 
	 * @param className
	 *            name of source
	 * @param message
	 *            message to log
	 */
	public synchronized static void error(String className, String message) {
		log.error(className + ": " + message);
	}
}
