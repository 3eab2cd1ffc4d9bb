/*
 * Detects a JBoss server and reads its version, server home, HTTP port and JNDI port. inspect must
 * run first: it fills majorVersion, minorVersion and serverHome, and the port getters use these to
 * pick which configuration file to parse. Detection first calls org.jboss.Version by reflection.
 * If that fails, the presence of JBOSS_HOME alone decides the result, while the first MBean server
 * is asked for the version and home. Ports are cached once found; on any failure the getters
 * return 8080 and 1099.
 */
package com.peldelia.system.config.impl;

import com.allavan.internal.system.AbstractServerTypeAware;
import com.allavan.system.utility.XmlUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JBOSS服务器的适配实现类。
 * 
 */
public class JBossAware extends AbstractServerTypeAware {
	
	/**
	 * Stays -1 until inspect reads it; getCurrentVersion returns null while either part is -1. The
	 * fallback path in inspect never sets minorVersion.
	 */
	private int majorVersion = -1;
	
	private int minorVersion = -1;
	
	/**
	 * 0 means not yet found; set once a configuration file yields a port.
	 */
	private int httpPort = 0;
	
	private int jndiPort = 0;
	
	private String serverHome = null;
	
	public JBossAware() {
		setEarSupported(true);
		setEjbSupported(true);
		setJmsSupported(true);
	}
	
	public String getServerType() {
		return "jboss";
	}
		
	public String getCurrentVersion() {
		if (majorVersion == -1 || minorVersion == -1) return null;
		else return majorVersion + "." + minorVersion;
	}
	
	public boolean inspect() {
		//使用JBoss特有的API来识别
		try {
			Class jbossInfo = Class.forName("org.jboss.Version");
			Method getInstance = jbossInfo.getMethod("getInstance");
			Method getMajor = jbossInfo.getMethod("getMajor");
			Method getMinor = jbossInfo.getMethod("getMinor");
			Object jboss = getInstance.invoke(null);
			majorVersion = ((Integer) getMajor.invoke(jboss)).intValue();
			minorVersion = ((Integer) getMinor.invoke(jboss)).intValue();
			
			// Read inside doPrivileged so the property lookup still works when a security manager
			// is installed.
			serverHome = (String) AccessController.doPrivileged(
				new PrivilegedAction(){
					public Object run(){
						return System.getProperty("jboss.server.home.dir");
					}
			});
			
			return true;
		} catch (Exception e) {
			boolean isJBoss = false;
			Map envMap = System.getenv();
			// Only this check decides the return value; the MBean lookups below just set the
			// version and server home.
			if (envMap.containsKey("JBOSS_HOME")) {
				isJBoss = true; //只要有JBOSS_HOME，就认为是jboss
			}
			MBeanServer mBeanServer = null;
			if (MBeanServerFactory.findMBeanServer(null).size() > 0) {
				mBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
			}
			// With no MBean server, or no readable version, the version is taken to be 6.
			if (mBeanServer == null) {
				majorVersion = 6;
			}else{
				String versionInfo = null;
				try {
					versionInfo = (String) mBeanServer.getAttribute(new ObjectName("jboss.system:type=Server"), "VersionNumber");
				} catch (Throwable e1) {
				}
				if (versionInfo == null) {
					majorVersion = 6;
				}else{
					try {
						// Takes the digits before the first dot, e.g. "5.1.0.GA" gives 5. A string
						// with no dot makes substring throw, and the version becomes 6.
						majorVersion = Integer.parseInt(versionInfo.substring(0, versionInfo.indexOf(".")));
					} catch (Exception e1) {
						majorVersion = 6;
					}	//for jboss 4,5,6
				}
			}
			// Any failure here, including the case where no MBean server was found, leaves
			// serverHome as it was.
			if(majorVersion >= 6){
				try {
					URL url = (URL)mBeanServer.getAttribute(new ObjectName("jboss.system:type=ServerConfig"), "ServerHomeLocation");
					serverHome = new File(url.getFile()).getAbsolutePath();
				} catch (Exception e1) {
				}
			}
			return isJBoss;
		}
	}
	
	public String getJNDIPrefix() {
		return "java:";
	}
	
	public int getHttpPort() {
		if(httpPort!=0){
			return httpPort;
		}
		try {
			// Without a server home there is no file to read, so the default is used.
			if(serverHome==null || "".equals(serverHome.trim())) return 8080;
			
			File configFile = null;
			if(majorVersion==4){
				//JBoss 4.0.x
				configFile = new File(serverHome,"deploy/jbossweb-tomcat55.sar/server.xml");
			}else if(majorVersion==5){
				//JBoss 5.x
				configFile = new File(serverHome,"deploy/jbossweb.sar/server.xml");
			}else if(majorVersion>=6){
				//JBoss 6.x : bindingservice.beans/META-INF/bindings-jboss-beans.xml(bindings.xml)
				configFile = new File(serverHome,"conf/bindingservice.beans/META-INF/bindings-jboss-beans.xml");
				// Parse errors on this file reach the outer catch and yield 8080.
				Document doc = XmlUtil.parseFileThrowsException(configFile);
				NodeList nodeList = XmlUtil.findNodes(doc, "deployment/bean[@name=\"StandardBindings\"]/constructor/parameter/set/bean[@class=\"org.jboss.services.binding.ServiceBindingMetadata\"]");
				for(int i=0;i<nodeList.getLength();i++){
					Element elem = (Element) nodeList.item(i);
					String serviceName = XmlUtil.getNodeValue(elem, "property[@name=\"serviceName\"]");
					String bindingName = XmlUtil.getNodeValue(elem, "property[@name=\"bindingName\"]");
					// Matches the binding whose trimmed serviceName and bindingName equal the web
					// server's HTTP connector; null values never match.
					if("jboss.web:service=WebServer".equals(serviceName==null?null:serviceName.trim()) && "HttpConnector".equals(bindingName==null?null:bindingName.trim())){
						String httpPortStr = XmlUtil.getNodeValue(elem, "property[@name=\"port\"]");
						if(httpPortStr==null){
							break;
						}
						httpPortStr = httpPortStr.trim();
						try {
							httpPort = Integer.parseInt(httpPortStr);
							return httpPort;
						} catch (Exception e) {
							// An unparseable port is printed and the search stops, leaving the
							// later file check to decide the result.
							e.printStackTrace();
						}
						break;
					}
				}
			}else{
				//未识别的版本，使用默认配置
				configFile = new File(serverHome,"deploy/jbossweb.sar/server.xml");
			}
			// Takes the first connector whose protocol does not contain "AJP"; DOM returns "" for
			// a missing attribute, so a connector without a protocol counts as HTTP. Example:
			// protocol="AJP/1.3" is skipped, protocol="HTTP/1.1" is used.
			if (configFile.exists()){
				Document doc = XmlUtil.parseFileThrowsException(configFile);
				NodeList nodeList = XmlUtil.findNodes(doc,
						"Server/Service/Connector");
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element elem = (Element) nodeList.item(i);
					String protocol = elem.getAttribute("protocol");
					if (protocol == null || protocol.indexOf("AJP") == -1) {
						httpPort = Integer.parseInt(elem.getAttribute("port"));
						return httpPort;
					}
				}
			}
			return 8080;
		} catch (Exception e) {
			return 8080;
		}
	}
	
	public int getJndiPort() {
		if(jndiPort!=0){
			return jndiPort;
		}
		try {
			if(serverHome==null || "".equals(serverHome.trim())) return 1099;
			
			File configFile = null;
			// For versions 4 and 5 a missing file falls through to 1099.
			if(majorVersion==4 || majorVersion==5){
				// JBoss 4.0.x / 5.x : conf/jboss-service.xml
				configFile = new File(serverHome,"conf/jboss-service.xml");
				if (configFile.exists()) {
					Document doc = XmlUtil.parseFileThrowsException(configFile);
					Node node = XmlUtil
					.findNode(
							doc,
							"server/mbean[@code='org.jboss.naming.NamingService']/attribute[@name='Port']");
					// If the Port attribute node is absent, the parse throws and the outer catch
					// returns 1099.
					jndiPort = Integer.parseInt(XmlUtil.getNodeValue(node));
					return jndiPort;
				}
			}else if(majorVersion>=6){
				// JBoss 6.x : bindingservice.beans/META-INF/bindings-jboss-beans.xml(bindings.xml)
				configFile = new File(serverHome,"conf/bindingservice.beans/META-INF/bindings-jboss-beans.xml");
				Document doc = XmlUtil.parseFileThrowsException(configFile);
				NodeList nodeList = XmlUtil.findNodes(doc, "deployment/bean[@name=\"StandardBindings\"]/constructor/parameter/set/bean[@class=\"org.jboss.services.binding.ServiceBindingMetadata\"]");
				for(int i=0;i<nodeList.getLength();i++){
					Element elem = (Element) nodeList.item(i);
					String serviceName = XmlUtil.getNodeValue(elem, "property[@name=\"serviceName\"]");
					String bindingName = XmlUtil.getNodeValue(elem, "property[@name=\"bindingName\"]");
					// Same matching as the HTTP lookup, but for the naming service's Port binding.
					if("jboss:service=Naming".equals(serviceName==null?null:serviceName.trim()) && "Port".equals(bindingName==null?null:bindingName.trim())){
						String jndiStr = XmlUtil.getNodeValue(elem, "property[@name=\"port\"]");
						if(jndiStr==null){
							return 1099;
						}
						jndiStr = jndiStr.trim();
						try {
							jndiPort = Integer.parseInt(jndiStr);
							return jndiPort;
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
				//如果找不到配置文件或者配置文件有误，取默认值1099
			}
			return 1099;
		} catch (Exception e) {
			return 1099;
		}
	}
	
	public Object getExtValue(Object key) {
		return null;
	}
}
