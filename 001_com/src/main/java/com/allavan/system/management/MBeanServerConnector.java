/*
 * Exposes an MBean server to remote JMX clients through a JMX connector server. Setters configure
 * the target server, the address parts or a full service URL, the environment and optional
 * credentials before start() is called. start() builds the connector in init(), registers it as an
 * MBean under a name derived from protocol, host and port, then starts it; stop() reverses both
 * steps. The _isStarted flag turns repeated start() or stop() calls into no-ops, and failures in
 * either are logged and rethrown as ManagementRuntimeException.
 */
package com.allavan.system.management;

import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.NetUtil;
import com.peldelia.ext.system.management.JmxServiceUrlHelper;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;
import com.peldelia.system.management.impl.ManagementAuthenticator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class MBeanServerConnector {

	/**
	 * Stays null until set, or until init() falls back to the local MBean server.
	 */
	private MBeanServer _mbs = null;
	
	private String _protocol = "rmi";
	/**
	 * Evaluated once at construction, so the host default reflects the local address at that
	 * moment.
	 */
	private String _host = NetUtil.getLocalHostIPAddress();
	private int _port = 1000;
	private String _urlPath = null;
	private JMXServiceURL _serviceUrl = null;
	
	/**
	 * Passed as is to the connector server factory and may be null; init() only creates a map when
	 * credentials are set and none was supplied.
	 */
	Map<String, Object> _env = null;

	private JMXConnectorServer _connectorServer = null;
	
	private boolean _isStarted = false;
	
	private ObjectName _connectorName = null;
	
	private String userName;
	private String superUserName="__eos__super__jmx__user";
	private String password;

	public String getSuperUser() {
		return superUserName;
	}

	public void setSuperUser(String userName) {
		superUserName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMBeanServer(MBeanServer mbs) {
		this._mbs = mbs;
	}

	public void setProtocol(String protocol) {
		this._protocol = protocol;
	}

	public void setHost(String host) {
		this._host = host;
	}

	public void setPort(int port) {
		this._port = port;
	}

	public void setUrlPath(String urlPath) {
		this._urlPath = urlPath;
	}

	/**
	 * Parses immediately, so a malformed string fails here rather than in start(); once set, it
	 * takes precedence over protocol, host, port and path.
	 */
	public void setServiceUrl(String serviceUrl) throws MalformedURLException {
		this._serviceUrl = new JMXServiceURL(serviceUrl);
	}

	public void setEnvironment(Map<String, Object> environment) {
		this._env = environment;
	}

	/**
	 * Runs on every start() attempt while not started, rebuilding the URL, connector server and
	 * name from the current settings.
	 */
	private final void init() throws Exception {
		
		if (_mbs == null) {
			_mbs = LocalMBeanServerFactory.getLocalMBeanServer();
		}
		
		StringBuffer connectorNameBuffer =  new StringBuffer("eos:conncetor=env,protocol=");

		// With no service URL, protocol rmi, host h1 and port 1000, the name becomes the prefix
		// followed by rmi,host=h1,port=1000.
		if (_serviceUrl == null) {
			url = new JMXServiceURL(JmxServiceUrlHelper.buildServiceUrl(_protocol, _host, _port, _urlPath));
			
			connectorNameBuffer.append(_protocol).append(",host=");
			connectorNameBuffer.append(_host).append(",port=");
			connectorNameBuffer.append(_port);
		} else {
			connectorNameBuffer.append(_serviceUrl.getProtocol()).append(",host=");
			connectorNameBuffer.append(_serviceUrl.getHost()).append(",port=");
			connectorNameBuffer.append(_serviceUrl.getPort());
			url=_serviceUrl;
		}
		
		// Only a non-null userName installs the authenticator under the standard JMX authenticator
		// key; a map given through setEnvironment is modified in place.
		if(userName != null){
			ManagementAuthenticator authenticator = new ManagementAuthenticator();
			authenticator.setSuperUser(superUserName);
			authenticator.setUsername(userName);
			authenticator.setPassword(password);
			
			if(_env == null){
				_env = new HashMap<String, Object>();
			}
			_env.put("jmx.remote.authenticator", authenticator);
		}
		_connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, _env, _mbs);

		_connectorName = ObjectName.getInstance(connectorNameBuffer.toString());
		
	}
	/**
	 * Kept for log messages; it is still null if init() fails before assigning it.
	 */
	private JMXServiceURL url;
 
	private static Logger log = LogFactory.getLogger(MBeanServerConnector.class);
	
	public void start() {

		if (_isStarted) {
			return;
		}
		try {
			init();

			// The name returned by registration is kept so that exactly that name is unregistered
			// later.
			if (_connectorName != null) {
				ObjectInstance ins = _mbs.registerMBean(_connectorServer, _connectorName);
				_connectorName = ins.getObjectName();
			}

			try {
				_connectorServer.start();
			} catch (IOException e) {
				// The MBean is removed again, so that the failed start can be retried.
				if (_connectorName != null) {
					_mbs.unregisterMBean(_connectorName);
				}
				throw e;
			}
		
			log.info("MBeanserverConnectorService [url="+url.toString()+"] start!");

			// Set only after the connector has started, so any earlier failure leaves the object
			// ready for another start().
			_isStarted = true;
		} catch (Exception e) {

			
			log.error("MBeanserverConnectorService [url={0}] start error", new Object[]{url}, e);
			throw new ManagementRuntimeException(e);
		} 
	}

	public void stop() {

		try {

			if (_isStarted) {
				// The connector is stopped before its MBean is unregistered, the reverse of the
				// order in start().
				_connectorServer.stop();
				
				log.info("MBeanserverConnectorService [url="+url.toString()+"] stop!");

				if (_connectorName != null) {
					_mbs.unregisterMBean(_connectorName);
				}
				
				_isStarted = false;
			}

		} catch (Exception e) {
			
			log.error("MBeanserverConnectorService [url={0}] stop error", new Object[]{url}, e);

			throw new ManagementRuntimeException(e);
		}

	}
}
