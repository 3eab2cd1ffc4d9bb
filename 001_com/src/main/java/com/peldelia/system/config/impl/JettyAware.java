/*
 * Detects a Jetty server and finds its version and HTTP port, reporting no EAR, EJB or JMS support
 * and no JNDI prefix or port. inspect reads the version from the manifest of the first
 * jetty-server jar under jetty.home/lib. It then falls back to a local JMX connector, where it
 * accepts only a version starting with "7.". getHttpPort tries the jetty.port system property,
 * then the default value of the jetty.port property in etc/jetty.xml, then the same JMX endpoint.
 * The first port found is cached.
 */
package com.peldelia.system.config.impl;

import com.allavan.internal.system.AbstractServerTypeAware;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.IOUtil;
import com.allavan.system.utility.StringUtil;
import com.allavan.system.utility.XmlUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Jetty服务器的适配实现类
 */
public class JettyAware extends AbstractServerTypeAware {

	// The current server version,
	private String currentVersion = null;
	// The http port of server
	private int httpPort = 0;

	private static Logger log = LogFactory.getLogger(JettyAware.class);

	public JettyAware() {
		setEarSupported(false);
		setEjbSupported(false);
		setJmsSupported(false);
	}

	/**
	 * 获取服务器当前版本
	 */
	public String getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * 取得服务器的特殊属性的值 应该根据key的值/类型来判断该取哪个属性,并不是所有情况下key都只有这一种属性可以取
	 */
	public Object getExtValue(Object key) {
		return null;
	}

	/*
	 * <Configure id="Server" class="org.eclipse.jetty.server.Server">
	 * <Call name="addConnector"> <Arg> <New
	 * class="org.eclipse.jetty.server.nio
	 * .SelectChannelConnector"> <Set name="host"><Property name="jetty.host" />
	 * </Set> <Set name="port"><Property name="jetty.port" default="8080"
	 * /></Set> </New> </Arg> </Call> </Configure>
	 */
	// 端口依次取自系统属性jetty.port、$jetty.home/etc/jetty.xml中jetty.port的默认值，
	// 最后通过JMX(service:jmx:rmi:///jndi/rmi://localhost:1099/jettyjmx)读取连接器的端口。


	/**
	 * 获取服务器的HTTP端口
	 */
	public int getHttpPort() {
		// A cached port is used only if positive, so a 0 result makes the next call search again.
		if (httpPort > 0) {
			return httpPort;
		}

		String port = System.getProperty("jetty.port");
		if (StringUtil.isNotEmpty(port)) {
			try {
				httpPort = Integer.parseInt(port);
				return httpPort;
			} catch (Exception e) {
				// An unparseable property is logged and the search moves on to the configuration
				// file.
				log.error(e);
			}
		}
		// home 读取配置xml
		try {
			String home = System.getProperty("jetty.home");
			if (home != null && !"".equals(home.trim())) {
				File configFile =
					new File(home, "/etc/jetty.xml");

				if (configFile.exists()) {
					Document doc = XmlUtil.parseFileThrowsException(configFile);
					NodeList nodeList =
						XmlUtil.findNodes(doc,
							"Configure/Call/Arg/New/Set/Property");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element elem = (Element) nodeList.item(i);
						String name = elem.getAttribute("name");
						// The first Property named jetty.port supplies its default attribute; if
						// that attribute is missing, parseInt of "" throws, the error is logged,
						// and JMX is tried.
						if ("jetty.port".equals(name)) {
							httpPort =
								Integer.parseInt(elem
									.getAttribute("default"));
							return httpPort;
						}
					}
				}
			}
		} catch (Exception e) {
			log.error(e);
		}

		JMXConnector jmxc = null;
		try {
			JMXServiceURL url = new JMXServiceURL(
				"service:jmx:rmi:///jndi/rmi://localhost:1099/jettyjmx");
			// Connects without credentials; the finally block closes the connector whether or not
			// reading succeeds.
			jmxc = JMXConnectorFactory.connect(url, null);
			MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();

			ObjectName mbeanName = new ObjectName(
				"org.eclipse.jetty.server.nio:type=selectchannelconnector,id=0");
			httpPort =
				Integer.parseInt(mbsc.getAttribute(mbeanName, "port")
					.toString());
			return httpPort;
		} catch (Exception e) {
			log.error(e);
		} finally {
			IOUtil.closeQuietly(jmxc);
		}
		// 0 when every source has failed.
		return 0;

	}

	/**
	 * 返回jndi 前缀
	 */
	public String getJNDIPrefix() {
		return null;
	}

	/**
	 * jndi 端口
	 */
	public int getJndiPort() {
		return 0;
	}

	/**
	 * 服务器类型
	 */
	public String getServerType() {
		return "Jetty";
	}

	/**
	 * 服务器的特征检查 服务器所特有的类,配置环境变量的标志
	 */
	public boolean inspect() {

		try {
			String home = System.getProperty("jetty.home");
			if (home != null && !"".equals(home.trim())) {
				File lib_dir = new File(home + "/lib");

				// A missing lib directory or no matching jar makes this throw; the error is logged
				// and detection moves on to JMX.
				File jetty_jar = lib_dir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.startsWith("jetty-server");
					}
				})[0];

				currentVersion = getJarVersion(jetty_jar);
				if (null != currentVersion)
					return true;
			}
		} catch (Exception e) {
			log.error(e);
		}

		JMXConnector jmxc = null;
		try {
			JMXServiceURL url = new JMXServiceURL(
				"service:jmx:rmi:///jndi/rmi://localhost:1099/jettyjmx");
			jmxc = JMXConnectorFactory.connect(url, null);
			MBeanServerConnection mbsc = jmxc.getMBeanServerConnection();

			ObjectName mbeanName = new ObjectName(
				"org.eclipse.jetty.server:type=server,id=0");
			// currentVersion keeps the value read here even when false is returned because it does
			// not start with "7.".
			currentVersion = mbsc.getAttribute(mbeanName, "version").toString();
			if (null != currentVersion && currentVersion.startsWith("7."))
				return true;
		} catch (Exception e) {

		} finally {
			IOUtil.closeQuietly(jmxc);
		}

		return false;
	}

	/**
	 * Returns the jar's Implementation-Version without a leading 'v', e.g. "v7.6.0" gives "7.6.0".
	 * It returns null when the manifest, its attributes or the value are missing, since the
	 * resulting exceptions are caught and logged.
	 */
	public static String getJarVersion(File jarFile) {
		JarFile jar = null;
		try {
			jar = new JarFile(jarFile);
			Manifest manifest = jar.getManifest();
			Attributes attribs = manifest.getMainAttributes();

			if (attribs == null) {
				return null;
			}

			String version = attribs
				.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

			return stripV(version);
		} catch (Exception e) {
			log.error("(error: " + e.getClass().getSimpleName() + " "
				+ e.getMessage() + ")");
		} finally {
			IOUtil.closeQuietly(jar);
		}
		return null;
	}

	private static String stripV(String version) {
		// A null or empty version throws here; getJarVersion catches that and returns null.
		if (version.charAt(0) == 'v') {
			// version starts with a v, so strip the leading v
			return version.substring(1);
		}
		// nothing needed, right out.
		return version;
	}
}
