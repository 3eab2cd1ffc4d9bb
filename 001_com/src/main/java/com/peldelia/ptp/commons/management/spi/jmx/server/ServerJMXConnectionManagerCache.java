/*
 * Process-wide map from a connector server's JMXServiceURL to the connection manager serving it.
 * DefaultJMXConnectorServer registers its manager on start and unregisters it on stop.
 * ServerJMXServiceSkeleton looks one up with find for each incoming request. Every operation takes
 * the class lock, so a check and the change that follows it cannot interleave with another call.
 */
package com.peldelia.ptp.commons.management.spi.jmx.server;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.remote.JMXServiceURL;

public class ServerJMXConnectionManagerCache {

    private static final Logger logger = TraceLoggerFactory.getLogger(ServerJMXConnectionManagerCache.class);
    
    /**
     * The instance is created when the class is loaded, so getInstance normally returns this
     * object.
     */
    private static ServerJMXConnectionManagerCache INSTANCE = new ServerJMXConnectionManagerCache();
    
    /**
     * Keys match by JMXServiceURL equality, so a lookup must rebuild the same protocol, host, port
     * and path that were used to register.
     */
    private Map<JMXServiceURL, ServerJMXConnectionManager> managerCache;
    
    private ServerJMXConnectionManagerCache() {
        managerCache = new ConcurrentHashMap<JMXServiceURL, ServerJMXConnectionManager>();
    }
    
    public static ServerJMXConnectionManagerCache getInstance() {
        if (INSTANCE == null) {
            synchronized (ServerJMXConnectionManagerCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ServerJMXConnectionManagerCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A second registration for an equal address throws, so at most one manager serves each
     * address.
     */
    public void register(JMXServiceURL url, ServerJMXConnectionManager manager) throws IOException {
        synchronized (ServerJMXConnectionManagerCache.class) {
            ServerJMXConnectionManager old = managerCache.get(url);
            if (old != null) {
                throw new IOException("A JMXConnectorServer is already serving at address " + url);
            }
            managerCache.put(url, manager);
        }
    }
    
    /**
     * Removing an address that is not present throws, unlike the quiet no-op of a repeated stop.
     */
    public void unregister(JMXServiceURL url) throws IOException {
        synchronized (ServerJMXConnectionManagerCache.class) {
            ServerJMXConnectionManager old = managerCache.remove(url);
            if (old == null) {
                throw new IOException("No JMXConnectorServer is present for address " + url);
            }
        }
    }
    
    /**
     * An unknown address returns null after logging the registered addresses at debug level, to
     * help match a mistyped request URL.
     */
    public ServerJMXConnectionManager find(JMXServiceURL address) {
        synchronized (ServerJMXConnectionManagerCache.class) {
            ServerJMXConnectionManager manager = managerCache.get(address);
            if (manager != null) {
                return manager;
            }
            logger.debug("Known HTTPConnectorServers bound at " +  managerCache.keySet());
            return null;
        }
    }
    
}
