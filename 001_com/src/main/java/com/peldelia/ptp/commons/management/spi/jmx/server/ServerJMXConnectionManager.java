/*
 * Server-side registry of the open client sessions for one DefaultJMXConnectorServer. connect
 * authenticates the credentials through the server environment's JMXAuthenticator, creates a
 * ServerJMXConnection under a new id and reports it to the server. The skeleton then looks up
 * sessions by id with getConnection and runs calls with getSecurityContext. closeConnection
 * removes one session; close shuts down the manager and every session, and after that connect
 * refuses new ones.
 */
package com.peldelia.ptp.commons.management.spi.jmx.server;

import java.io.IOException;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.security.auth.Subject;

public class ServerJMXConnectionManager {

    /**
     * This is the access control context of the thread that built the manager, normally the one
     * running the server's start. It is later handed to ServerJMXUtils.subjectInvoke for each
     * call.
     */
    private final AccessControlContext context;
    private final DefaultJMXConnectorServer server;
    private final Map<String, ServerJMXConnection> serverJMXConnections = new ConcurrentHashMap<String, ServerJMXConnection>();

    private final String protocol;
    private boolean closed;
    
    public ServerJMXConnectionManager(DefaultJMXConnectorServer server) {
        this.server = server;
        this.context = AccessController.getContext();
        this.protocol = server.getAddress().getProtocol();
    }
    
    /**
     * Each step runs in order, and a failure stops the rest. A failed authentication leaves
     * nothing registered and sends no notification. The method is synchronized with close, so no
     * session can be added while close is running.
     */
    public synchronized ServerJMXConnection connect(Object credentials) throws IOException, SecurityException {
        if (isClosed())
            throw new IOException("This connection manager is already closed " + this);
        
        final Subject subject = authenticate(credentials);
        final String connectionId = createConnectionID(subject);
        ServerJMXConnection connection = doConnect(connectionId, subject);
        synchronized (serverJMXConnections) {
            serverJMXConnections.put(connectionId, connection);     
        }
        
        server.connectionOpened(connectionId, "MBeanServerConnectionServerJMXConnection opened " + connection, null);
        
        return connection;
    }
    
    protected String createConnectionID(Subject subject) {
        // The id is built from the protocol and the subject, with no host and a port of -1.
        return ServerJMXUtils.createConnectionID(protocol, null, -1, subject);
    }
    
    protected ServerJMXConnection doConnect(String connectionId, Subject subject) throws IOException {
        return new ServerJMXConnection(server.getMBeanServer(), connectionId, subject);
    }
    
    /**
     * The flag is set before the sessions are closed, so a repeated call returns at once even if
     * the first one threw.
     */
    public synchronized void close() throws IOException {
        if (isClosed()) {
            return;
        }
        closed = true;
        closeConnections();
    }
    
    private void closeConnections() throws IOException {
        IOException clientException = null;
        synchronized (serverJMXConnections) {
            // The ids are copied to an array first, because closeConnection removes entries from
            // the map during the loop.
            for (String connectionId : serverJMXConnections.keySet().toArray(new String[0])) {
                try {
                    closeConnection(connectionId);
                } catch (IOException x) {
                    // Only the first failure is kept. The remaining sessions are still closed, and
                    // that first exception is rethrown after the loop.
                    if (clientException == null) {
                        clientException = x;
                    }
                }
            }
        }
        if (clientException != null) {
            throw clientException;
        }
    }
    
    public void closeConnection(String connectionId) throws IOException {
        // Blank or unknown ids are ignored quietly, so closing the same session twice does no
        // harm.
        if (connectionId == null || connectionId.trim().length() == 0) {
            return;
        }
        ServerJMXConnection connection = this.serverJMXConnections.get(connectionId);
        if (connection == null) {
            return;
        }
        // The session is closed before it leaves the map. If close throws, the entry stays and no
        // closed notification is sent.
        connection.close();
        synchronized (this.serverJMXConnections) {
            this.serverJMXConnections.remove(connectionId);
        }
        server.connectionClosed(connectionId, "Closed connection " + connection, null);
    }

    public ServerJMXConnection getConnection(String connectionId) {
        // Unlike closeConnection, a blank id here is an error. An unknown id returns null.
        if (connectionId == null || connectionId.trim().length() == 0) {
            throw new IllegalArgumentException("connectionId is null!");
        }
        return this.serverJMXConnections.get(connectionId);
    }
    
    public boolean isClosed() {
        return closed;
    }
    
    public Map getEnvironment() {
        return server.getEnvironment();
    }
    
    public AccessControlContext getSecurityContext() {
        return context;
    }

    /**
     * Returns a null Subject when there is no environment or no authenticator, so such sessions
     * carry no Subject. An authenticator may reject the credentials by throwing SecurityException.
     */
    protected Subject authenticate(Object credentials) throws IOException, SecurityException {
        Map environment = getEnvironment();
        if (environment != null) {
            JMXAuthenticator authenticator = (JMXAuthenticator) environment.get(JMXConnectorServer.AUTHENTICATOR);
            if (authenticator != null) {
                return authenticator.authenticate(credentials);
            }
        }
        return null;
    }
    
}
