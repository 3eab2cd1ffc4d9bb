package com.peldelia.ptp.commons.management.spi.jmx.client.http;

import com.peldelia.ptp.commons.management.spi.jmx.JMXConnection;
import com.peldelia.ptp.commons.management.spi.jmx.MethodDefinition;
import com.peldelia.ptp.commons.management.spi.jmx.ResultDefinition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.security.auth.Subject;

/**
 * Creates the client stubs of the JMX over HTTP connector. Every call of a stub is POSTed to the
 * endpoint as a serialized {@link MethodDefinition}; the serialized {@link ResultDefinition} of the
 * response gives the result, or the exception that is thrown.
 */
public class HttpJMXConnectionStubFactory {

    private HttpJMXConnectionStubFactory() {
    }

    /**
     * @param endpoint the URL of the servlet, e.g. http://127.0.0.1:8080/jmx
     * @param connectionId the connection the calls belong to; null until connect
     * @param delegationSubject the subject the calls run as, or null
     */
    public static JMXConnection newJMXConnectionStub(String endpoint, String connectionId,
            Subject delegationSubject) {
        return (JMXConnection) Proxy.newProxyInstance(HttpJMXConnectionStubFactory.class.getClassLoader(),
            new Class[] { JMXConnection.class }, new StubHandler(endpoint, connectionId, delegationSubject));
    }

    private static class StubHandler implements InvocationHandler {

        private final String endpoint;
        private final Subject delegationSubject;
        private volatile String connectionId;

        StubHandler(String endpoint, String connectionId, Subject delegationSubject) {
            this.endpoint = endpoint;
            this.connectionId = connectionId;
            this.delegationSubject = delegationSubject;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                if (method.getName().equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                return "JMXConnection[" + endpoint + ", " + connectionId + "]";
            }
            Class<?>[] types = method.getParameterTypes();
            String[] paramClassNames = new String[types.length];
            for (int i = 0; i < types.length; i++) {
                paramClassNames[i] = types[i].getName();
            }
            ResultDefinition resultDef = post(new MethodDefinition(method.getName(), paramClassNames,
                args == null ? new Object[0] : args, connectionId, delegationSubject));
            Throwable e = resultDef.getException();
            if (e != null) {
                if (e instanceof RuntimeException || e instanceof Error) {
                    throw e;
                }
                for (Class<?> declared : method.getExceptionTypes()) {
                    if (declared.isInstance(e)) {
                        throw e;
                    }
                }
                throw new IOException(e.toString(), e);
            }
            // After connect this stub is the connection that connect opened.
            if (method.getName().equals("connect")) {
                connectionId = (String) resultDef.getResult();
            }
            return resultDef.getResult();
        }

        private ResultDefinition post(MethodDefinition methodDef) throws IOException, ClassNotFoundException {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
            out.writeObject(methodDef);
            out.close();
            ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
            try {
                return (ResultDefinition) in.readObject();
            } finally {
                in.close();
            }
        }
    }
}
