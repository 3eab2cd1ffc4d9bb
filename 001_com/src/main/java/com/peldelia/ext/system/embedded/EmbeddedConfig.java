/*
 * Reads the embedded runtime's external configuration directory and its JNDI and HTTP ports from
 * system properties on every call, so nothing is cached here. Ports go through
 * EmbeddedSystemCache.getProperty, which falls back to 0 when a property is unset or blank.
 */
package com.peldelia.ext.system.embedded;

/**
 * 嵌入式运行时的配置，取值来自系统属性。
 */
public class EmbeddedConfig {

	/** 系统属性：外部配置目录，默认无 */
	public static final String PROPERTY_EXTERNAL_CONFIG_DIR = "SERVER_EXTERNAL_CONFIG_DIR"; //$NON-NLS-1$

	/** 系统属性：嵌入式运行时的JNDI端口，默认0 */
	public static final String PROPERTY_JNDI_PORT = "SERVER_JNDI_PORT"; //$NON-NLS-1$

	/** 系统属性：嵌入式运行时的HTTP端口，默认0 */
	public static final String PROPERTY_HTTP_PORT = "SERVER_HTTP_PORT"; //$NON-NLS-1$

	/**
	 * Package-private, so instances come only from this package, as the one held by
	 * EmbeddedSystemCache.
	 */
	EmbeddedConfig() {
	}

	public String getExternalConfigDir() {
		// Read raw: no default and no trimming, so an unset property gives null.
		return System.getProperty(PROPERTY_EXTERNAL_CONFIG_DIR);
	}

	public int getJndiPort() {
		// A value such as " 1099 " is trimmed and parsed to 1099; a non-numeric value throws
		// ConvertRuntimeException instead of giving 0.
		return EmbeddedSystemCache.getProperty(PROPERTY_JNDI_PORT, int.class, Integer.valueOf(0)).intValue();
	}

	public int getHttpPort() {
		return EmbeddedSystemCache.getProperty(PROPERTY_HTTP_PORT, int.class, Integer.valueOf(0)).intValue();
	}
}
