/*
 * Stands on the server side for one client connection and forwards every MBeanServerConnection
 * call unchanged to the MBeanServer it was built with. It adds no checks of its own: results and
 * exceptions come straight from that server. It also holds the connection id and the client's
 * subject for whoever dispatches calls to it, and a closed flag that close sets. The IOException
 * in the throws clauses comes from the MBeanServerConnection interface; the forwarded MBeanServer
 * methods do not declare it.
 */
package com.peldelia.ptp.commons.management.spi.jmx.server;

import java.io.IOException;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.security.auth.Subject;

/**
 * The server side of one client connection: the calls of the client go to the MBeanServer of the
 * connector server.
 */
public class ServerJMXConnection implements MBeanServerConnection {

    /**
     * Shared by all connections made to the same connector server; this class never closes or
     * replaces it.
     */
    private final MBeanServer server;
    private final String connectionId;
    /**
     * Only stored and handed out by getSubject; the forwarding methods do not run their calls
     * under it.
     */
    private final Subject subject;
    /**
     * Volatile so a close on one thread is seen by another thread that checks isClosed.
     */
    private volatile boolean closed;

    /**
     * Nothing is checked here: a null server is kept as given.
     */
    public ServerJMXConnection(MBeanServer server, String connectionId, Subject subject) {
        this.server = server;
        this.connectionId = connectionId;
        this.subject = subject;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public Subject getSubject() {
        return subject;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Sets only the flag read by isClosed; the MBeanServer, its MBeans and any listeners this
     * connection added stay as they are.
     */
    public void close() {
        closed = true;
    }

    /**
     * Without a loader name the server loads the class through its class loader repository.
     */
    public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException,
            InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
            NotCompliantMBeanException, IOException {
        return server.createMBean(className, name);
    }

    /**
     * Here the class is loaded by the MBean registered under loaderName, which must be a class
     * loader, else InstanceNotFoundException.
     */
    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
            MBeanException, NotCompliantMBeanException, InstanceNotFoundException, IOException {
        return server.createMBean(className, name, loaderName);
    }

    /**
     * The signature lists the constructor's parameter class names in the same order as params.
     */
    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
            throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
            MBeanException, NotCompliantMBeanException, IOException {
        return server.createMBean(className, name, params, signature);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName,
            Object[] params, String[] signature) throws ReflectionException, InstanceAlreadyExistsException,
            MBeanRegistrationException, MBeanException, NotCompliantMBeanException, InstanceNotFoundException,
            IOException {
        return server.createMBean(className, name, loaderName, params, signature);
    }

    public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException,
            IOException {
        // Removes the MBean for every client, not just this connection.
        server.unregisterMBean(name);
    }

    public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException, IOException {
        return server.getObjectInstance(name);
    }

    /**
     * A null name and a null query select every registered MBean.
     */
    public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) throws IOException {
        return server.queryMBeans(name, query);
    }

    public Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws IOException {
        return server.queryNames(name, query);
    }

    public boolean isRegistered(ObjectName name) throws IOException {
        return server.isRegistered(name);
    }

    /**
     * Counts all MBeans in the shared server.
     */
    public Integer getMBeanCount() throws IOException {
        return server.getMBeanCount();
    }

    public Object getAttribute(ObjectName name, String attribute) throws MBeanException,
            AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException {
        return server.getAttribute(name, attribute);
    }

    /**
     * The returned list holds only the attributes that could be read; failures are left out rather
     * than thrown.
     */
    public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException,
            ReflectionException, IOException {
        return server.getAttributes(name, attributes);
    }

    public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
            AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException,
            IOException {
        server.setAttribute(name, attribute);
    }

    /**
     * Like getAttributes, the result contains only the attributes actually set, with their new
     * values.
     */
    public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException,
            ReflectionException, IOException {
        return server.setAttributes(name, attributes);
    }

    /**
     * The signature decides which overload of the operation the server invokes.
     */
    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {
        return server.invoke(name, operationName, params, signature);
    }

    public String getDefaultDomain() throws IOException {
        return server.getDefaultDomain();
    }

    public String[] getDomains() throws IOException {
        return server.getDomains();
    }

    /**
     * The listener object is called directly by the server in this JVM when the MBean emits.
     */
    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
            Object handback) throws InstanceNotFoundException, IOException {
        server.addNotificationListener(name, listener, filter, handback);
    }

    /**
     * Here the listener is itself an MBean, named by ObjectName and looked up by the server.
     */
    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
            Object handback) throws InstanceNotFoundException, IOException {
        server.addNotificationListener(name, listener, filter, handback);
    }

    /**
     * Removes every registration of that listener MBean on the named MBean, whatever filter and
     * handback were used.
     */
    public void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException,
            ListenerNotFoundException, IOException {
        server.removeNotificationListener(name, listener);
    }

    /**
     * Removes only the registration matching this exact listener, filter and handback.
     */
    public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
            Object handback) throws InstanceNotFoundException, ListenerNotFoundException, IOException {
        server.removeNotificationListener(name, listener, filter, handback);
    }

    /**
     * Drops every registration of this listener object on the named MBean.
     */
    public void removeNotificationListener(ObjectName name, NotificationListener listener)
            throws InstanceNotFoundException, ListenerNotFoundException, IOException {
        server.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener,
            NotificationFilter filter, Object handback) throws InstanceNotFoundException,
            ListenerNotFoundException, IOException {
        server.removeNotificationListener(name, listener, filter, handback);
    }

    /**
     * Introspection happens in the server for each call; nothing is cached here.
     */
    public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException,
            ReflectionException, IOException {
        return server.getMBeanInfo(name);
    }

    /**
     * Asks the shared server whether the MBean is of the named class, a subclass of it or an
     * implementation of it.
     */
    public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException, IOException {
        return server.isInstanceOf(name, className);
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name, e.g. "ServerJMXConnection[abc]" for id "abc".
        return getClass().getSimpleName() + "[" + connectionId + "]";
    }
}
