package com.peldelia.ptp.commons.management.spi.jmx.server;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.remote.SubjectDelegationPermission;
import javax.security.auth.Subject;

public class ServerJMXUtils {

    private static final AtomicLong connectionNumber = new AtomicLong();

    private static final SecureRandom random = new SecureRandom();

    private ServerJMXUtils() {
    }

    /**
     * A copy of the map without the entries whose key or value cannot be serialized (an
     * authenticator, for example). A null map gives an empty one.
     */
    public static Map removeNonSerializableEntries(Map map) {
        Map result = new HashMap();
        if (map == null) {
            return result;
        }
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (isSerializable(entry.getKey()) && isSerializable(entry.getValue())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    private static boolean isSerializable(Object o) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new OutputStream() {
                public void write(int b) {
                }
            });
            out.writeObject(o);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A new connection id: the protocol, the client address, the principals of the subject, a
     * sequence number and a random part, e.g. "http://127.0.0.1:8080 admin 1 5f3a...".
     */
    public static String createConnectionID(String protocol, String clientAddress, int port, Subject subject) {
        StringBuilder id = new StringBuilder(protocol).append(":");
        if (clientAddress != null) {
            id.append("//").append(clientAddress);
            if (port > 0) {
                id.append(":").append(port);
            }
        }
        id.append(" ");
        if (subject != null) {
            String sep = "";
            for (Principal principal : subject.getPrincipals()) {
                id.append(sep).append(principal.getName().replace(' ', '_').replace(';', ':'));
                sep = ";";
            }
        }
        id.append(" ").append(connectionNumber.incrementAndGet());
        id.append(" ").append(Long.toHexString(random.nextLong()));
        return id.toString();
    }

    /**
     * Runs the action as the delegation subject if there is one, else as the authenticated subject,
     * within the given security context. With a security manager, the authenticated subject must
     * hold a SubjectDelegationPermission for every delegated principal. The exception the action
     * throws is thrown as it is.
     */
    public static Object subjectInvoke(Subject subject, Subject delegationSubject, AccessControlContext acc,
            Map env, PrivilegedExceptionAction action) throws Exception {
        try {
            if (delegationSubject != null) {
                checkDelegation(subject, delegationSubject, acc);
                subject = delegationSubject;
            }
            if (subject == null) {
                return AccessController.doPrivileged(action, acc);
            }
            return Subject.doAsPrivileged(subject, action, acc);
        } catch (PrivilegedActionException e) {
            throw e.getException();
        }
    }

    private static void checkDelegation(Subject subject, Subject delegationSubject, AccessControlContext acc)
            throws PrivilegedActionException {
        if (System.getSecurityManager() == null) {
            return;
        }
        for (final Principal principal : delegationSubject.getPrincipals()) {
            Subject.doAsPrivileged(subject, new PrivilegedExceptionAction<Object>() {
                public Object run() {
                    AccessController.checkPermission(new SubjectDelegationPermission(
                        principal.getClass().getName() + "." + principal.getName()));
                    return null;
                }
            }, acc);
        }
    }
}
