/*
 * Client-side JMX connector that talks to a remote MBean server through stubs from
 * HttpJMXConnectionStubFactory. doConnect builds an anonymous stub, sends the credentials and
 * keeps the connection id the server returns. Each later getMBeanServerConnection call builds a
 * fresh stub that carries that id and the delegation subject. doClose closes only the stub made
 * during doConnect.
 */
package com.peldelia.ptp.commons.management.spi.jmx.client.http;

import com.peldelia.ptp.commons.management.spi.jmx.JMXConnection;
import com.peldelia.ptp.commons.management.spi.jmx.client.AbstractJMXConnector;

import java.io.IOException;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public class HttpJMXConnector extends AbstractJMXConnector {

	private static final long serialVersionUID = 4086989739839526577L;
	
	private String endpoint = null;
    private transient JMXConnection connectionStub = null;
    private transient String connectionId = null;
	
	public HttpJMXConnector(JMXServiceURL address) throws IOException {
		super(address);
		this.endpoint = address.toString().substring("service:jmx:".length());
	}

	@Override
	protected void doConnect(Map environment) throws IOException, SecurityException {
		// The handshake stub has no connection id or subject yet; the id it returns from connect
		// is what later stubs send to name this session.
		connectionStub = HttpJMXConnectionStubFactory.newJMXConnectionStub(endpoint, null, null);
		Object credentials = (environment == null ? null : environment.get(JMXConnector.CREDENTIALS));
		connectionId = connectionStub.connect(credentials);
	}

	@Override
	protected MBeanServerConnection doGetMBeanServerConnection(Subject delegationSubject) throws IOException {
		// connectionId stays null until doConnect has succeeded.
		return HttpJMXConnectionStubFactory.newJMXConnectionStub(endpoint, getConnectionId(), delegationSubject);
	}

	@Override
	protected void doClose() throws IOException {
		if (connectionStub != null) {
			connectionStub.close();
		}
	}

	public String getConnectionId() throws IOException {
		return connectionId;
	}
}
