/*
 * Detects this server by a non-blank org.apache.geronimo.home.dir system property and reads its
 * ports from var/config/config-substitutions.properties under that home. Each port getter rereads
 * the property and the file on every call, adds PortOffset to the base port, and caches nothing.
 * It returns 8080 or 1099 when the home, the file or a number is missing or unparseable. The
 * version is fixed at "6.0".
 */
package com.peldelia.system.config.impl;

import com.allavan.internal.system.AbstractServerTypeAware;
import com.allavan.system.utility.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

public class PASAware extends AbstractServerTypeAware  {

	private static final String PAS_CONFIG_FILE_PATH = "var/config/config-substitutions.properties";

	// -Dorg.apache.geronimo.home.dir=%PAS_HOME%
	private static final String PAS_HOME_SYSTEM_PROPERTY = "org.apache.geronimo.home.dir";

	private static final String HTTP_PORT = "HTTPPort";

	private static final String PORT_OFFSET = "PortOffset";

	private static final String NAMING_PORT = "NamingPort";

	/**
	 * Empty prefix: JNDI names are used as given.
	 */
	private static final String JNDI_PREFIX = "";

	private String version = "6.0";

	public PASAware() {
		setEarSupported(true);
		setEjbSupported(false);
		setJmsSupported(false);
	}

	public String getServerType() {
		return "pas";
	}

	public String getCurrentVersion() {

		return version;
	}

	public boolean inspect() {

		// The property is read inside doPrivileged so the lookup still works when a security
		// manager is installed.
		String home = (String) AccessController.doPrivileged(
				new PrivilegedAction() {
					public Object run() {
						return System.getProperty(PAS_HOME_SYSTEM_PROPERTY);
					}
				});
		if (home == null || "".equals(home.trim()))
			return false;

		return true;

	}

	public String getJNDIPrefix() {
		return JNDI_PREFIX;
	}

	public Object getExtValue(Object key) {
		return null;
	}

	public int getHttpPort() {
		try {
			String home = (String) AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run() {
							return System.getProperty(PAS_HOME_SYSTEM_PROPERTY);
						}
					});
			if (home == null || "".equals(home.trim()))
				return 8080;

			File configFile = new File(home, PAS_CONFIG_FILE_PATH);

			if (!configFile.exists())
				return 8080;

			Properties prop = new Properties();
			FileInputStream in = null;
			try {
				in = new FileInputStream(configFile);
				prop.load(in);
			} finally {
				// Closed in finally so the stream is released even if loading fails.
				IOUtil.closeQuietly(in);
			}

			String http_port_str = prop.getProperty(HTTP_PORT, "8080");
			String portOffset = prop.getProperty(PORT_OFFSET, "0");
			// Example: HTTPPort=8080 and PortOffset=100 give 8180. A non-numeric value throws, and
			// the catch returns 8080 with no offset.
			return Integer.parseInt(http_port_str)
					+ Integer.parseInt(portOffset);
		} catch (Exception e) {
			return 8080;
		}
	}

	public int getJndiPort() {
		try {
			String home = (String) AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run() {
							return System.getProperty(PAS_HOME_SYSTEM_PROPERTY);
						}
					});
			if (home == null || "".equals(home.trim()))
				return 1099;

			File configFile = new File(home, PAS_CONFIG_FILE_PATH);

			if (!configFile.exists())
				return 1099;

			Properties prop = new Properties();
			FileInputStream in = null;
			try {
				in = new FileInputStream(configFile);
				prop.load(in);
			} finally {
				IOUtil.closeQuietly(in);
			}

			String naming_port_str = prop.getProperty(NAMING_PORT, "1099");
			String portOffset = prop.getProperty(PORT_OFFSET, "0");
			// Example: NamingPort=1099 and PortOffset=10 give 1109; a missing key uses its
			// default, so an empty file gives 1099.
			return Integer.parseInt(naming_port_str)
					+ Integer.parseInt(portOffset);
		} catch (Exception e) {
			return 1099;
		}
	}
}
