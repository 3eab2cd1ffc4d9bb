/*
 * Wraps a log4j logger and passes each message on with this class's name as the caller class, so
 * log4j reports the code that called this wrapper rather than the wrapper itself.
 */
package com.allavan.system.logging;

import java.text.MessageFormat;

import org.apache.log4j.Level;

/**
 * 日志记录器，包装一个log4j的Logger。
 */
public class Logger {

	/**
	 * log4j skips stack frames up to this class name when it works out where a logging call came
	 * from.
	 */
	private static final String FQCN = Logger.class.getName();

	private org.apache.log4j.Logger logger;

	public Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public String getName() {
		return logger.getName();
	}

	public void setLevel(Level level) {
		logger.setLevel(level);
	}

	public boolean isLevelEnabled(Level level) {
		return logger.isEnabledFor(level);
	}

	/**
	 * @param fqcn 包装类的类名，log4j据此找出调用位置
	 */
	public void log(Level level, String fqcn, Object message, Throwable t) {
		logger.log(fqcn, level, message, t);
	}

	public void debug(Object message) {
		logger.log(FQCN, Level.DEBUG, message, null);
	}

	public void info(Object message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	public void warn(Object message) {
		logger.log(FQCN, Level.WARN, message, null);
	}

	public void warn(String message, Throwable t) {
		logger.log(FQCN, Level.WARN, message, t);
	}

	public void error(Object message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	public void error(String message, Throwable t) {
		logger.log(FQCN, Level.ERROR, message, t);
	}

	/**
	 * @param pattern 含{0}等占位符的消息
	 * @param params 占位符的值
	 */
	public void error(String pattern, Object[] params, Throwable t) {
		// The level check comes first so MessageFormat runs only when the error would be logged;
		// for example the pattern "Cannot open {0}" with params {"a.txt"} gives "Cannot open
		// a.txt".
		if (logger.isEnabledFor(Level.ERROR)) {
			logger.log(FQCN, Level.ERROR, MessageFormat.format(pattern, params), t);
		}
	}
}
