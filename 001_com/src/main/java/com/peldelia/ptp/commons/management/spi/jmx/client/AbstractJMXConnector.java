/*
 * Implements the connection lifecycle of a JMX client connector and leaves the wire transport to
 * subclasses. State moves from unconnected to connected by connect and to closed by close; once
 * closed it never reopens. connect, getMBeanServerConnection and close are synchronized, and each
 * transition emits a JMXConnectionNotification numbered from a shared counter. Only the address is
 * serialized; all other state is transient, so a deserialized connector starts unconnected and not
 * closed, and the broadcaster and connection cache are created lazily.
 */
package com.peldelia.ptp.commons.management.spi.jmx.client;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.WeakHashMap;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 * A JMXConnector that keeps the connection state and the connection notifications, and leaves
 * the transport to {@link #doConnect(Map)}, {@link #doGetMBeanServerConnection(Subject)} and
 * {@link #doClose()}.
 */
public abstract class AbstractJMXConnector implements JMXConnector, Serializable {

    private static final long serialVersionUID = -5253567407436359497L;

    /**
     * Serialized with the connector and used in every error and notification message.
     */
    private final JMXServiceURL address;

    /**
     * Set only after doConnect returns, so a failed connect leaves the connector ready to try
     * again.
     */
    private transient boolean connected;
    private transient boolean closed;
    /**
     * Guarded by the synchronized connect and close that increment it; the first notification
     * carries 1.
     */
    private transient long sequenceNumber;
    private transient NotificationBroadcasterSupport broadcaster;
    /**
     * Null until first needed and again after close; a WeakHashMap lets an entry go once its
     * subject is no longer referenced.
     */
    private transient Map<Subject, MBeanServerConnection> connections;

    public AbstractJMXConnector(JMXServiceURL address) {
        if (address == null) {
            throw new IllegalArgumentException("JMXServiceURL cannot be null!");
        }
        this.address = address;
    }

    public void connect() throws IOException {
        connect(null);
    }

    /**
     * Does nothing if already connected; a closed connector cannot connect again.
     */
    public synchronized void connect(Map<String, ?> env) throws IOException {
        // Closing is final: a closed connector refuses connect even if it never connected.
        if (closed) {
            throw new IOException("Connector closed: " + address);
        }
        if (connected) {
            return;
        }
        // If doConnect throws, connected stays false and no OPENED notification is sent.
        doConnect(env);
        connected = true;
        sendNotification(JMXConnectionNotification.OPENED, "Connection opened " + address);
    }

    public MBeanServerConnection getMBeanServerConnection() throws IOException {
        return getMBeanServerConnection(null);
    }

    /**
     * The same connection object is given for the same delegation subject.
     */
    public synchronized MBeanServerConnection getMBeanServerConnection(Subject delegationSubject)
            throws IOException {
        if (!connected) {
            throw new IOException("Not connected: " + address);
        }
        // Created here rather than in the constructor because the field is transient and is null
        // after deserialization.
        if (connections == null) {
            connections = new WeakHashMap<Subject, MBeanServerConnection>();
        }
        // A null subject is a valid key, so calls without delegation share one cached connection.
        MBeanServerConnection connection = connections.get(delegationSubject);
        if (connection == null) {
            connection = doGetMBeanServerConnection(delegationSubject);
            connections.put(delegationSubject, connection);
        }
        return connection;
    }

    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        // Marked closed first, so a second close returns at once even if doClose failed the first
        // time.
        closed = true;
        connections = null;
        if (connected) {
            // Cleared before doClose, so a doClose that throws still leaves the connector closed
            // and unconnected, and no CLOSED notification is sent.
            connected = false;
            doClose();
            sendNotification(JMXConnectionNotification.CLOSED, "Connection closed " + address);
        }
    }

    public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter,
            Object handback) {
        getBroadcaster().addNotificationListener(listener, filter, handback);
    }

    public void removeConnectionNotificationListener(NotificationListener listener)
            throws ListenerNotFoundException {
        getBroadcaster().removeNotificationListener(listener);
    }

    public void removeConnectionNotificationListener(NotificationListener listener, NotificationFilter filter,
            Object handback) throws ListenerNotFoundException {
        getBroadcaster().removeNotificationListener(listener, filter, handback);
    }

    /**
     * Synchronized so concurrent listener registrations cannot create two broadcasters and lose
     * listeners.
     */
    private synchronized NotificationBroadcasterSupport getBroadcaster() {
        if (broadcaster == null) {
            broadcaster = new NotificationBroadcasterSupport();
        }
        return broadcaster;
    }

    private void sendNotification(String type, String message) throws IOException {
        // Asks getConnectionId while opening and closing, so subclasses must answer it right after
        // doConnect and still during close.
        getBroadcaster().sendNotification(new JMXConnectionNotification(type, this, getConnectionId(),
            ++sequenceNumber, message, null));
    }

    /**
     * Reported in every connection notification this class sends.
     */
    public abstract String getConnectionId() throws IOException;

    /**
     * Called at most once per successful connection, under the connector's lock, with the env
     * passed to connect, possibly null.
     */
    protected abstract void doConnect(Map environment) throws IOException, SecurityException;

    protected abstract MBeanServerConnection doGetMBeanServerConnection(Subject delegationSubject)
            throws IOException;

    protected abstract void doClose() throws IOException;
}
