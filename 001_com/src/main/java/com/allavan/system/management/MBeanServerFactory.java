/*
 * Hands out the local MBean server or connections to remote JMX servers, caching one connector per
 * combination of service URL, credentials and class loader. Remote lookups run under a single fair
 * write lock and temporarily clear the ObjectFactoryBuilder held by NamingManager. Each lookup
 * then either reconnects and probes a cached connector or opens a new one. Two caches work
 * together: one maps the computed id to its connector, the other maps each returned connection
 * back to its connector. That second map lets closeJmxMBeanServerConnection close the connector
 * and drop both entries. ConnectionIdObject offers value equality over a URL and an environment
 * map.
 */
package com.allavan.system.management;

import com.allavan.system.ServerContext;
import com.allavan.system.log.LogFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.utility.IOUtil;
import com.peldelia.ext.system.management.JmxServiceUrlHelper;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;
import com.peldelia.ptp.commons.management.spi.jmx.provider.http.ServerProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ObjectFactoryBuilder;

public class MBeanServerFactory {
	private static Logger log = LogFactory.getLogger(MBeanServerFactory.class);

	/**
	 * Keyed by calcConnectionId; an entry is removed when a reconnect or probe fails or when its
	 * connection is closed.
	 */
	private static Map<String, JMXConnector> remoteConnectorCache = new ConcurrentHashMap<String, JMXConnector>();
	/**
	 * Receives every connection handed out, so several connections obtained from one cached
	 * connector all map to that same connector.
	 */
	private static Map<MBeanServerConnection, JMXConnector> remoteMBeanServerConnectorCache = new ConcurrentHashMap<MBeanServerConnection, JMXConnector>();
	/**
	 * Fair ordering; only the write lock is taken here, so remote lookups run one at a time across
	 * all threads.
	 */
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	private static ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

	private MBeanServerFactory() {
	}

	public static MBeanServerConnection getMBeanServer() {
		return LocalMBeanServerFactory.getLocalMBeanServer();
	}

	/**
	 * 获取远程jmx mbeanserver connection
	 * @param host
	 * @param port
	 * @return
	 */
	public static MBeanServerConnection getMBeanServer(String host, int port) throws ManagementRuntimeException {
		return getMBeanServer(host, port, null);
	}
	
	
	/**
	 * 获取远程jmx mbeanserver connection
	 * @param host
	 * @param port
	 * @param defaultClassLoader
	 * @return
	 */
	public static MBeanServerConnection getMBeanServer(String host, int port, ClassLoader defaultClassLoader) throws ManagementRuntimeException {
		// No credentials and no extra environment; the URL uses the configured protocol and no
		// path.
		return getMBeanServer(JmxServiceUrlHelper.buildServiceUrl(getCurrentJmxProtocol(),
						host, port, null),null, null, defaultClassLoader, null);
	}
	
	/**
	 * 获取当前环境配置的JMX协议
	 * @return
	 */
	public static String getCurrentJmxProtocol(){
		try{
			String  protocol = ServerContext.getInstance().getProperty("JmxProtocol");
			// A missing or blank property yields rmi; otherwise the value is trimmed and
			// lowercased, so " HTTP " becomes http. Any failure reading the context also yields
			// rmi.
			if(protocol == null || protocol.trim().length() == 0){
				protocol = "rmi";
			}
			return protocol.trim().toLowerCase();
		}catch(Throwable ignore){
			return "rmi";
		}
	}
	
	/**
	 * 获取远程jmx mbeanserver connection
	 * @param url
	 * @param userName
	 * @param password
	 * @param defaultClassLoader
	 * @param env
	 * @return
	 * @throws ManagementRuntimeException 
	 */
	public static MBeanServerConnection getMBeanServer(String url,
			String userName, String password, ClassLoader defaultClassLoader, Map<String, Object> env)
			throws ManagementRuntimeException {		
		// Held through the field swap and the connect, and released in the finally block.
		writeLock.lock();
		MBeanServerConnection remoteMbs = null;
		Object factoryBuilderBak = null;
		boolean factoryBuilderAccessibleBak = false;
		Field factoryBuilderField = null;
		try {
			// 解决JNDI: 连接期间临时清空NamingManager的ObjectFactoryBuilder，结束后恢复
			try {
				// The field is found by its type, not its name; if none exists or reflection
				// fails, the connection proceeds with the builder left in place.
				for (Field field : NamingManager.class.getDeclaredFields()) {
					if (field.getType().equals(ObjectFactoryBuilder.class)) {
						factoryBuilderField = field;
						break;
					}
				}
				if (factoryBuilderField != null) {
					factoryBuilderAccessibleBak = factoryBuilderField.isAccessible();
					factoryBuilderField.setAccessible(true);
					factoryBuilderBak = factoryBuilderField.get(null);
					// The old value and accessibility flag are saved first so the finally block
					// can restore both.
					factoryBuilderField.set(null, null);
				}
			} catch (Throwable ignore) {
			}

			JMXServiceURL serviceUrl = new JMXServiceURL(url);
			// A caller-supplied map is modified in place with the credentials, class loader and
			// naming entries.
			if(env == null){
				env = new HashMap<String, Object>();
			}
			if(userName != null){
				// The standard credentials entry is a two-element array; password may be null
				// here.
				env.put(JMXConnector.CREDENTIALS, new String[]{userName, password});
			}
			// Falling back to the context loader also changes the cache id, so each thread context
			// loader gets its own connector.
			if(defaultClassLoader == null){
				defaultClassLoader = Thread.currentThread().getContextClassLoader();
			}
			env.put("jmx.remote.default.class.loader", defaultClassLoader);
			env.put("java.naming.factory.url.pkgs", "com.sun.jndi.url");
			// Only http URLs get the provider package entry, which JMXConnectorFactory uses to
			// locate a connector provider for that protocol.
			if("http".equals(serviceUrl.getProtocol())){
				env.put("jmx.remote.protocol.provider.pkgs", ServerProvider.getJmxProviderPackage());
			}
			
			// Built from the same values that went into env, so a change of user, password or
			// loader selects a different cached connector.
			String id = calcConnectionId(userName, password, defaultClassLoader, serviceUrl);
			JMXConnector remoteConnect = remoteConnectorCache
					.get(id);
			// A cached connector is reconnected with the current environment. If that throws or
			// the probe fails, it is closed, its entries are dropped and a new connector is created.
			if (remoteConnect != null) {
				
				try {
					remoteConnect.connect(env);
					boolean isAvailable = isMBeanServerConnectionEnabled(remoteConnect);
					if(!isAvailable)
					{
						IOUtil.closeQuietly(remoteConnect);
						remoteMBeanServerConnectorCache.values().remove(remoteConnect);
						remoteConnect = null;
						remoteConnectorCache.remove(id);
					}
				} catch (Exception ignore) {
					IOUtil.closeQuietly(remoteConnect);
					remoteMBeanServerConnectorCache.values().remove(remoteConnect);
					remoteConnect = null;
					remoteConnectorCache.remove(id);
				}
				
			}
			if (remoteConnect == null) {
				remoteConnect = JMXConnectorFactory.connect(serviceUrl, env);
				// Cached before probing, which is why a failed probe must remove it again.
				remoteConnectorCache.put(id, remoteConnect);
			
				boolean isAvailable = isMBeanServerConnectionEnabled(remoteConnect);
				if(!isAvailable)
				{
					// A failed probe surfaces as a ManagementRuntimeException wrapping this
					// IOException; the connector is closed and not kept.
					remoteConnectorCache.remove(id);
					IOUtil.closeQuietly(remoteConnect);
					throw new IOException("Cannot connect remote server!");
				}
				
			}
			// Recorded so closeJmxMBeanServerConnection can find the connector from the connection
			// alone.
			remoteMbs = remoteConnect.getMBeanServerConnection();
			remoteMBeanServerConnectorCache.put(remoteMbs, remoteConnect);
		} catch (Exception ex) {
			// Any failure, including a malformed URL or a failed probe, reaches the caller as this
			// exception and returns no connection.
			throw new ManagementRuntimeException("An error occured when getting a remoteMbeanServer!", ex);
		} finally {
			try {
				if (factoryBuilderField != null) {
					// Restores the builder and accessibility even when the connect failed.
					factoryBuilderField.set(null, factoryBuilderBak);
					factoryBuilderField.setAccessible(factoryBuilderAccessibleBak);
				}
			} catch (Throwable ignore) {
			}
			writeLock.unlock();
		}
		return remoteMbs;
	}

	// 缓存键由服务地址、用户名、密码和类加载器的哈希值拼接而成
	private static String calcConnectionId(String userName, String password, ClassLoader defaultClassLoader,
			JMXServiceURL serviceUrl) {
		// Absent parts add nothing: a URL hash of 12, no user or password and a loader hash of 7
		// give the id 127.
		String id = "";
		if (serviceUrl != null) {
			id = id + serviceUrl.hashCode();
		}
		if (userName != null) {
			id = id + userName.hashCode();
		}
		if (password != null) {
			id = id + password.hashCode();
		}
		if (defaultClassLoader != null) {
			id = id + defaultClassLoader.hashCode();
		}
		return id;
	}

	/**
	 * A connector counts as usable when its connection answers getMBeanCount or is null; any
	 * Throwable counts as unusable.
	 */
	private static boolean isMBeanServerConnectionEnabled(JMXConnector remoteConnect) {
		try {
			MBeanServerConnection remoteMbs = remoteConnect.getMBeanServerConnection();
			if(remoteMbs != null)
			{
				remoteMbs.getMBeanCount();
			}
			return true;
		} catch (Throwable ignore) {
			return false;
		}
	}

	/**
	 * 关闭远程jmx mbeanserver connection
	 * @param mbs
	 * @return
	 */
	public static boolean closeJmxMBeanServerConnection(MBeanServerConnection mbs){
		try{
			JMXConnector remoteConnect = remoteMBeanServerConnectorCache.get(mbs);
			// A connection not obtained here, or already closed, returns true without doing
			// anything.
			if(remoteConnect == null){
				return true;
			}
			// Iterates over a snapshot of the keys and removes only the first id mapped to this
			// connector.
			String[] copy = remoteConnectorCache.keySet().toArray(new String[0]);
			for(String connId : copy){
				if(remoteConnect.equals(remoteConnectorCache.get(connId))){
					remoteConnectorCache.remove(connId);
					break;

				}
			}
			// If close throws, a warning is logged, false is returned and the connection's entry
			// stays in the map.
			remoteConnect.close();
			remoteMBeanServerConnectorCache.remove(mbs);
			return true;
		}catch(Exception e){
			log.warn("An error occured when closing JmxMBeanServerConnection!", e);
			return false;
		}
	}

	/**
	 * Two instances are equal when their URLs are equal or both null and their maps hold the same
	 * keys with equal or both-null values.
	 */
	protected static class ConnectionIdObject{
		private JMXServiceURL _serviceUrl = null;
		private Map<String, Object> _env = null;
		
		public ConnectionIdObject(JMXServiceURL serviceUrl, Map<String, Object> env){
			_serviceUrl = serviceUrl;
			_env = env;
		}
		
		public boolean equals(Object o){
			if(o == null || !(o instanceof ConnectionIdObject)){
				return false;
			}
			ConnectionIdObject t = (ConnectionIdObject)o;
			if(_serviceUrl == null && t._serviceUrl != null){
					return false;
			}
			if(_serviceUrl != null && !_serviceUrl.equals(t._serviceUrl)){
				return false;
			}
			if(_env == null && t._env != null){
				return false;
			}
			if(_env != null){
				if(t._env == null || _env.size() != t._env.size()){
					return false;
				}
				for(Map.Entry<String, Object> entry : _env.entrySet()){
					if(!t._env.containsKey(entry.getKey())){
						return false;
					}
					if(entry.getValue() != null && !entry.getValue().equals(t._env.get(entry.getKey()))){
						return false;
					}
					if(entry.getValue() == null && t._env.get(entry.getKey()) != null){
						return false;
					}
						
				}
			}
			return true;
		}
		
        public int hashCode() {
            // Starts from 17 and folds in the URL hash, then each key and value hash in the map's
            // iteration order, multiplying by 37 at each step.
            int result = 17;
            result = 37 * result + (_serviceUrl == null ? 0 : _serviceUrl.hashCode());
            if(_env != null){
            	for(Map.Entry<String, Object> entry : _env.entrySet()){
            		result = 37 * result + (entry.getKey() == null ? 0 : entry.getKey().hashCode());
            		result = 37 * result + (entry.getValue() == null ? 0 : entry.getValue().hashCode());
            	}
            }
            return result;
        }
	}
}
