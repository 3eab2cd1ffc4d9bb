/*
 * Server-side dispatcher for one decoded remote JMX request. It turns the request URL into a
 * JMXServiceURL and finds the connection manager for it in ServerJMXConnectionManagerCache. The
 * method name then picks one of three paths: connect with one argument opens a session and returns
 * its id; close with no arguments ends the named session; anything else is checked against the
 * MBeanServerConnection interface. Such a call is then made by reflection on the session under its
 * subject and the manager's security context. The outcome is stored in resultDef.
 */
package com.peldelia.ptp.commons.management.spi.jmx.server;

import com.peldelia.ext.system.utility.ReflectUtil;
import com.peldelia.ptp.commons.management.spi.jmx.MethodDefinition;
import com.peldelia.ptp.commons.management.spi.jmx.ResultDefinition;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXServiceURL;

public class ServerJMXServiceSkeleton {

    private final String protocol;

    public ServerJMXServiceSkeleton(String protocol) {
        this.protocol = protocol;
    }
    
	public String getProtocol() {
		return this.protocol;
	}
	
    /**
     * HTTP JSR160
     * 
     * @param requestURL
     * @param methodDef
     * @param resultDef
     * @throws Exception
     */
    public void service(final String requestURL, final MethodDefinition methodDef, final ResultDefinition resultDef)
            throws Exception {
        // The four checks come before any lookup, so a malformed request never reaches a manager.
        if (requestURL == null || requestURL.trim().length() == 0) {
            throw new IllegalArgumentException("requestURL is null!");
        }
        if (methodDef == null) {
            throw new IllegalArgumentException("methodDef is null!");
        }
        if (resultDef == null) {
            throw new IllegalArgumentException("resultDef is null!");
        }
        if (methodDef.getMethodName() == null || methodDef.getMethodName().trim().length() == 0) {
            throw new IllegalArgumentException("methodName is null!");
        }

        Object result = null;
        // The id may be blank on a connect request, because that request is what creates it.
        String connectionId = methodDef.getConnectionId();
        // An unknown address throws IOException just below, before any method is looked at.
        final JMXServiceURL address = getJMXServiceURL(requestURL);
        
        // get the connection manager to service this call.
        ServerJMXConnectionManager connectionManager = ServerJMXConnectionManagerCache.getInstance().find(address);
        if (connectionManager == null) {
            throw new IOException("Could not find ConnectionManager. Make sure a HTTPConnectorServer "
                    +"is in classloader scope and bound at this address " + address);
        }
        
        // 1. connect
        //
        if (methodDef.getMethodName().equals("connect") && methodDef.getArgs().length == 1) {
            // The single argument is passed to the authenticator as credentials. The reply is the
            // new session id string, not the session object.
            result = connectionManager.connect(methodDef.getArgs()[0]).getConnectionId();
        } else if (methodDef.getMethodName().equals("close") && methodDef.getArgs().length == 0) {
            // 2. close
            //
            if (connectionId != null && connectionId.trim().length() > 0) {
            	// Close this connection only
            	connectionManager.closeConnection(connectionId);
            }
        } else {
        	// 3. invoke MBeanServer
        	//
            if (connectionId == null || connectionId.trim().length() == 0) {
                // Every call other than connect and close must name an open session.
                throw new IllegalArgumentException("connectionId is null!");
            }
            // 3.1. Make sure this connection is still open.
            //
            final ServerJMXConnection connection = connectionManager.getConnection(connectionId);
            // The closed check covers a session that is still in the map but has already been shut
            // down.
            if (connection == null || connection.isClosed()) {
                throw new IOException("Connection has been closed");
            }
            // First check, by name only, so a name outside the MBeanServerConnection interface is
            // refused before any class is loaded.
            if (!isMBeanServerConnectionMethod(methodDef.getMethodName(), null)) {
                throw new SecurityException("Unsupported method: " + methodDef.getMethodName());
            }
            // Get signature for MBeanServer
            // 
            Class[] parameterTypes = new Class[0];
            // The class names are resolved through the session class's loader.
            if (methodDef.getParamClassNames() != null 
                    && methodDef.getParamClassNames().length > 0) {
                parameterTypes = new Class[methodDef.getParamClassNames().length];
                for (int i = 0; i < methodDef.getParamClassNames().length; i++) {
                    parameterTypes[i] =
                        ReflectUtil.loadClass(connection.getClass().getClassLoader(),
                            methodDef.getParamClassNames()[i]);
                }
            }
            // If no types were sent but arguments were, the types become null.
            // isMBeanServerConnectionMethod then matches by name only, and ReflectUtil receives
            // null types.
            if (parameterTypes.length == 0 && (methodDef.getArgs() != null && methodDef.getArgs().length > 0)) {
                parameterTypes = null; // NOSONAR
            }
            // 3.2. Perform the reflection call
            // 
            final Class[] parameterTypesFinal = parameterTypes;
            // Second check: with known types the exact signature must exist on
            // MBeanServerConnection. For example, getAttribute with (ObjectName, String) passes,
            // while getAttribute with (String) fails.
            if (!isMBeanServerConnectionMethod(methodDef.getMethodName(), parameterTypesFinal)) {
                throw new SecurityException("Unsupported method: " + methodDef.getMethodName());
            }
            // The call runs with the session's authenticated subject, the request's delegation
            // subject, the context captured by the manager and the server's environment.
            result = ServerJMXUtils.subjectInvoke(
                connection.getSubject(), 
                methodDef.getDelegationSubject(), 
                connectionManager.getSecurityContext(), 
                connectionManager.getEnvironment(),
                new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        // The reflective target is the session object itself, using its runtime
                        // class and the arguments as sent.
                        return ReflectUtil.invokeMethod(connection.getClass(), methodDef.getMethodName(),
                            parameterTypesFinal, true, connection, methodDef.getArgs());
                    }
                });
        }
        // result stays null on the close path, so a close reply carries a null result.
        resultDef.setResult(result);
    }
    
    /**
     * A null type array matches any method with the given name. Otherwise the parameter types must
     * match the interface method exactly and in order.
     */
    private static boolean isMBeanServerConnectionMethod(String methodName, Class[] parameterTypes) {
        for (Method method : MBeanServerConnection.class.getMethods()) {
            if (method.getName().equals(methodName)
                    && (parameterTypes == null || Arrays.equals(method.getParameterTypes(), parameterTypes))) {
                return true;
            }
        }
        return false;
    }

    private JMXServiceURL getJMXServiceURL(String requestURL) throws MalformedURLException {
        JMXServiceURL temp = new JMXServiceURL("service:jmx:" + requestURL);
        int port = temp.getPort();
        if ("http".equals(temp.getProtocol()) && port == 0) {
            port = 80;
        } else if ("https".equals(temp.getProtocol()) && port == 0) {
            port = 443;
        }
        
        // Use this skeleton's protocol.
        //
        return new JMXServiceURL(protocol, temp.getHost(), port, temp.getURLPath());
    }
}
