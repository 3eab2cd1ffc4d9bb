/*
 * Carries one client-side JMXConnection call to the server as a serializable value: the method
 * name, the parameter types by class name, the arguments, the connection it belongs to and the
 * subject to act as. Fields are final and set once in the constructor.
 */
package com.peldelia.ptp.commons.management.spi.jmx;

import java.io.Serializable;

import javax.security.auth.Subject;

/**
 * A call of a {@link JMXConnection} method as it travels from the client to the server.
 */
public class MethodDefinition implements Serializable {

    private static final long serialVersionUID = -6263581418766512781L;

    private final String methodName;
    /**
     * Class names instead of Class objects, so the server can resolve the overload with its own
     * class loaders.
     */
    private final String[] paramClassNames;
    /**
     * Every argument must itself be serializable for the call to be sent.
     */
    private final Object[] args;
    /**
     * Null for a call made before connect has assigned an id.
     */
    private final String connectionId;
    /**
     * May be null when the call runs without delegation.
     */
    private final Subject delegationSubject;

    public MethodDefinition(String methodName, String[] paramClassNames, Object[] args,
            String connectionId, Subject delegationSubject) {
        this.methodName = methodName;
        this.paramClassNames = paramClassNames;
        this.args = args;
        this.connectionId = connectionId;
        this.delegationSubject = delegationSubject;
    }

    public String getMethodName() {
        return methodName;
    }

    public String[] getParamClassNames() {
        return paramClassNames;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public Subject getDelegationSubject() {
        return delegationSubject;
    }
}
