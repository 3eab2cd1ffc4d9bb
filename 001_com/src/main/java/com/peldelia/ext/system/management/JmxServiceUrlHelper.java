package com.peldelia.ext.system.management;

/**
 * 构造JMX服务地址，MBeanServerConnector提供服务的地址与MBeanServerFactory访问的地址由此一致。
 * <ul>
 * <li>rmi: service:jmx:rmi:///jndi/rmi://host:port/jmxrmi ，即端口上RMI注册表中绑定的名称</li>
 * <li>http: service:jmx:http://host:port/jmx ，即承载JMX的Servlet的地址</li>
 * </ul>
 */
public class JmxServiceUrlHelper {

	/** rmi协议下注册表中默认的绑定名称 */
	private static final String DEFAULT_RMI_URL_PATH = "jmxrmi";

	/** http协议下Servlet默认的访问路径 */
	private static final String DEFAULT_HTTP_URL_PATH = "/jmx";

	private JmxServiceUrlHelper() {
	}

	/**
	 * 构造JMX服务地址
	 * @param protocol 协议，rmi或http等
	 * @param host 主机
	 * @param port 端口，rmi为注册表端口，http为Servlet容器的端口
	 * @param urlPath 路径，为null时使用默认路径
	 * @return JMX服务地址
	 */
	public static String buildServiceUrl(String protocol, String host, int port, String urlPath) {
		if ("rmi".equals(protocol)) {
			String name = (urlPath == null ? DEFAULT_RMI_URL_PATH : urlPath);
			if (name.startsWith("/")) {
				name = name.substring(1);
			}
			return "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/" + name;
		}
		String path = (urlPath == null ? DEFAULT_HTTP_URL_PATH : urlPath);
		if (path.length() > 0 && !path.startsWith("/")) {
			path = "/" + path;
		}
		return "service:jmx:" + protocol + "://" + host + ":" + port + path;
	}
}
