/*
 * Hands out the JVM's platform MBeanServer.
 */
package com.peldelia.ext.system.management;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

/**
 * 本地MBeanServer工厂：本JVM的平台MBeanServer。
 */
public class LocalMBeanServerFactory {

	private LocalMBeanServerFactory() {
	}

	/**
	 * 获取本地MBeanServer
	 * @return 平台MBeanServer
	 */
	public static MBeanServer getLocalMBeanServer() {
		// The platform server is created on the first call and the same instance is returned
		// afterwards.
		return ManagementFactory.getPlatformMBeanServer();
	}
}
