/*
 * JMX connector server whose lifecycle is a one-way switch from inactive to active to stopped.
 * start creates a ServerJMXConnectionManager and registers it in the shared
 * ServerJMXConnectionManagerCache under this server's address; the request skeleton later finds
 * the manager there. stop unregisters and closes that manager. doStart, doStop and
 * createConnectionManager are hooks for subclasses. Both lifecycle methods are synchronized on the
 * server.
 */
package com.peldelia.ptp.commons.management.spi.jmx.server;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXServiceURL;

public class DefaultJMXConnectorServer extends JMXConnectorServer {

    private static final Logger logger = TraceLoggerFactory.getLogger(DefaultJMXConnectorServer.class);
    
    private final JMXServiceURL url;
    private final Map environment;
    
    /**
     * The two flags are volatile so that isActive can be read without the server lock. Once
     * stopped is set it is never cleared, so a stopped server cannot be started again.
     */
    private volatile boolean active;
    private volatile boolean stopped;
    
    private ServerJMXConnectionManager connectionManager;
    
    public DefaultJMXConnectorServer(JMXServiceURL address, Map environment, MBeanServer server)
    	throws IOException {
    	super(server);
    	// The superclass constructor runs first, so a null server is only rejected after it has
    	// run.
    	if (server == null) {
    		throw new IllegalStateException("This JMXConnectorServer is null!");
    	}
    	if (address == null) {
    	    throw new IOException("JMXServiceURL cannot be null!");
    	}
    	this.url = address;
    	this.environment = environment;
    }
    
    public JMXServiceURL getAddress() {
        return this.url;
    }

    public synchronized Map getAttributes() {
        // Attributes are the environment with non-serializable entries removed by ServerJMXUtils,
        // wrapped so that callers cannot change them.
        Map env = ServerJMXUtils.removeNonSerializableEntries(getEnvironment());
        return Collections.unmodifiableMap(env);
    }

    public Map getEnvironment() {
        // Returns the map as passed to the constructor, which may be null.
        return environment;
    }

    public boolean isActive() {
        return this.active;
    }
    
    protected boolean isStopped() {
        return this.stopped;
    }

    public synchronized void start() throws IOException, IllegalStateException {
        // Check is active or stopped
        if (isActive()) {
            logger.debug("This JMXConnectorServer has already been started");
            return;
        }
        if (isStopped()) {
            logger.debug("This JMXConnectorServer has already been stopped");
            // The message names RMIConnectorServer, but the check concerns this server.
            throw new IOException("This RMIConnectorServer has already been stopped");
        }
        
        // The subclass hook runs before the manager exists. Registration throws IOException if
        // another manager already serves an equal address. active is set only after that succeeds,
        // so a failed registration leaves the server inactive.
        doStart();
        
        // Start the manager
        // 
        connectionManager = createConnectionManager(this);
        
        // Check for errors and register this server.
        //
        ServerJMXConnectionManagerCache.getInstance().register(getAddress(), connectionManager);
        
        // Mark this server active 
        //
        active = true;
        logger.info("JMXConnectorServer started at: " + getAddress());
    }
    
    protected ServerJMXConnectionManager createConnectionManager(DefaultJMXConnectorServer server) {
        return new ServerJMXConnectionManager(server);
    }
    
    protected void doStart() throws IOException, IllegalStateException {
    }
    
    public synchronized void stop() throws IOException {
        // A server that was never started, or was already stopped, returns without error.
        if (!isActive() || isStopped()) {
            return;
        }
        // Mark this server as stopping.
        //
        stopped = true;
        // The flags are set before any cleanup. If unregister or close throws, the server still
        // counts as stopped and inactive.
        active = false;
        
        // Unregister this server
        //
        ServerJMXConnectionManagerCache.getInstance().unregister(getAddress());
        
        // Close the manager
        //
        if (this.connectionManager != null) {
            // This closes every open client connection. Clearing the field afterwards lets the
            // manager be released.
            this.connectionManager.close();
            this.connectionManager = null;
        }
        
        // The subclass hook runs last, after clients are disconnected.
        doStop();
        
        logger.info("JMXConnectorServer stopped at: " + getAddress());
    }
    
    protected void doStop() throws IOException {
    }
    
    /**
     * These overrides only delegate to JMXConnectorServer, which emits the matching JMX connection
     * notifications. The connection manager calls them for each open and close.
     */
    @Override
    public void connectionOpened(String connectionId, String message, Object userData) {
        super.connectionOpened(connectionId, message, userData);
    }
    
    @Override
    public void connectionClosed(String connectionId, String message, Object userData) {
        super.connectionClosed(connectionId, message, userData);
    }
    
    @Override
    public void connectionFailed(String connectionId, String message, Object userData) {
        super.connectionFailed(connectionId, message, userData);
    }
    
}
