/*
 * Hands out wrapped loggers from log4j's default repository, one per class, so output follows the
 * application's log4j configuration.
 */
package com.allavan.system.log;

import com.allavan.system.logging.Logger;

import org.apache.log4j.LogManager;

/**
 * 系统日志记录器工厂，日志按应用的log4j配置输出。
 */
public class LogFactory {

	private LogFactory() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(LogManager.getLogger(clazz));
	}
}
