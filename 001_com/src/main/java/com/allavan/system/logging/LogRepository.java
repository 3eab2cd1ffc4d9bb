/*
 * Wraps a log4j logger repository so that a caller can build a separate hierarchy, configure it
 * from an XML or properties file, get wrapped loggers from it and finally shut its appenders down.
 * create builds the hierarchy and configures it only when a location is given.
 */
package com.allavan.system.logging;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 日志仓库，持有一个log4j的LoggerRepository，由log4j的xml或properties配置文件配置。
 */
public class LogRepository {

	private LoggerRepository repository;

	public LogRepository(LoggerRepository repository) {
		this.repository = repository;
	}

	/**
	 * 创建一个独立的日志仓库
	 *
	 * @param location 配置文件路径或URL，为null时暂不配置
	 * @return
	 */
	public static LogRepository create(String location) {
		// A new Hierarchy with a DEBUG root keeps these loggers apart from log4j's default
		// repository.
		LogRepository result = new LogRepository(new org.apache.log4j.Hierarchy(new RootLogger(Level.DEBUG)));
		if (location != null) {
			result.configure(location);
		}
		return result;
	}

	/**
	 * 使用配置文件配置日志仓库，以.xml结尾的按log4j的xml格式读取，否则按properties格式读取
	 *
	 * @param location 配置文件路径或URL
	 */
	public void configure(String location) {
		URL url;
		// The location is tried as a URL first, and a plain path such as conf/log4j.xml fails that
		// and is turned into a file URL.
		try {
			url = new URL(location);
		} catch (MalformedURLException e) {
			try {
				url = new File(location).toURI().toURL();
			} catch (MalformedURLException e1) {
				throw new IllegalArgumentException(location, e1);
			}
		}
		// The format is chosen from the location text, ignoring case, so LOG4J.XML is read as XML.
		if (location.toLowerCase().endsWith(".xml")) {
			new DOMConfigurator().doConfigure(url, repository);
		} else {
			new PropertyConfigurator().doConfigure(url, repository);
		}
	}

	public Logger getLogger(Class<?> clazz) {
		return getLogger(clazz.getName());
	}

	public Logger getLogger(String name) {
		return new Logger(repository.getLogger(name));
	}

	/**
	 * 关闭仓库中所有的appender
	 */
	public void shutdown() {
		repository.shutdown();
	}
}
