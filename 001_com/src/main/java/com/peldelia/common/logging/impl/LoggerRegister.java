package com.peldelia.common.logging.impl;

import com.allavan.system.logging.LogRepository;
import com.allavan.system.logging.Logger;

import org.apache.log4j.LogManager;

/**
 * Gives the system and engine loggers, both from the application's log4j configuration (the
 * log.sys.* and engine_trace.* loggers).
 */
public class LoggerRegister {

	private LoggerRegister() {
	}

	public static Logger getSysLogger(String loggerName) {
		return new Logger(LogManager.getLogger(loggerName));
	}

	public static LogRepository getEngineLogRepository() {
		return new LogRepository(LogManager.getLoggerRepository());
	}
}
