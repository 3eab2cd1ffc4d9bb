/*
 * Detects Tomcat and reads its version and HTTP port. inspect says no when org.jboss.Version can
 * be loaded, then reads Catalina's ServerInfo string and rejects it if it mentions jboss. If
 * ServerInfo cannot be used, it accepts any catalina.base or catalina.home setting unless
 * tongweb.root is set, and takes the version to be "5.5". getHttpPort returns the port of the
 * first non-AJP connector in conf/server.xml under catalina.home, or 0.
 */
package com.peldelia.system.config.impl;

import com.allavan.internal.system.AbstractServerTypeAware;
import com.allavan.system.utility.XmlUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * tomcat的服务器适配器实现类
 * 
 */
public class TomcatAware extends AbstractServerTypeAware {

	private String currentVersion = null;

	public TomcatAware() {
		setEarSupported(false);
		setEjbSupported(false);
		setJmsSupported(false);
	}

	// 版本通过org.apache.catalina.util.ServerInfo.getServerInfo()取得。jboss的servlet也会被识别为tomcat，
	// 因此返回版本前要先做是否jboss的检查。
	public String getCurrentVersion() {
		return currentVersion;
	}

	public boolean inspect() {
		try {
			// Loading the class is the only test; if it succeeds the environment is left to the
			// JBoss detector.
			Class.forName("org.jboss.Version");
			return false;
		} catch (Exception e) {
			try {
				Class tomcatInfo = Class
						.forName("org.apache.catalina.util.ServerInfo");
				Method getServerInfo = tomcatInfo
						.getMethod("getServerInfo", new Class[0]);
				String info = (String) getServerInfo
						.invoke(null, new Object[0]);
				if (info.toLowerCase().indexOf("jboss") != -1)
					return false;
				// Keeps the text after the first slash, e.g. "Apache Tomcat/7.0.42" gives
				// "7.0.42"; with no slash, or a slash at position 0, the whole string is kept.
				int pos = info.indexOf('/');
				if (pos > 0) {
					currentVersion = info.substring(pos + 1);
				}else {
					currentVersion = info;
				}
				return true;
			} catch (Exception e1) {
				try {
					String home = (String) AccessController
							.doPrivileged(new PrivilegedAction() {
								public Object run() {
									String home;
									// catalina.base is preferred, with catalina.home as the
									// fallback.
									home = System.getProperty("catalina.base");
									if (home == null)
										home = System
												.getProperty("catalina.home");
									return home;
								}
							});
					if (home == null || "".equals(home.trim()))
						return false;
					String tongwebhome = (String) AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run() {
							return System.getProperty("tongweb.root");
						}
					});
					// A set tongweb.root property means another server is hosting Catalina, so
					// detection fails.
					if (null!=tongwebhome && !"".equals(tongwebhome.trim()))
						return false;
					currentVersion = "5.5";
					return true;
				} catch (Exception e2) {
					return false;
				}
			}
		}
	}

	public String getServerType() {
		return "tomcat";
	}

	public Object getExtValue(Object key) {
		return null;
	}

	public String getJNDIPrefix() {
		return "java:comp/env/";
	}

	public int getHttpPort() {

		try {
			// Only catalina.home is read here, unlike inspect, which prefers catalina.base.
			String home = (String) AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run() {
							return System.getProperty("catalina.home");
						}
					});
			if (home == null || "".equals(home.trim()))
				return 0;
			File configFile = new File(home, "conf/server.xml");
			if (configFile.exists()) {
				Document doc = XmlUtil.parseFileThrowsException(configFile);
				NodeList nodeList = XmlUtil.findNodes(doc,
						"Server/Service/Connector");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element elem = (Element) nodeList.item(i);
					String protocol = elem.getAttribute("protocol");
					// A missing protocol attribute reads as "", so such a connector counts as
					// HTTP; AJP connectors are skipped.
					if (protocol == null || protocol.indexOf("AJP") == -1) {
						return Integer.parseInt(elem
								.getAttribute("port"));
					}
				}
			}
			return 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int getJndiPort() {
		return 0;
	}
}
