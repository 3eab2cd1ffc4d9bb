/*
 * Serves the probe MBean over RMI for the whole class: a registry on a free loopback port, then a
 * connector on that same port, then the probe. The connector needs the registry to exist first,
 * which the last test checks with a second connector. USER, PASSWORD and assertRefused are shared
 * with JmxHttpTest, and credential rules are checked both over remote connections and directly on
 * ManagementAuthenticator.
 */
package com.allavan.system.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldelia.ext.system.management.JmxServiceUrlHelper;
import com.peldelia.ext.system.management.LocalMBeanServerFactory;
import com.peldelia.system.management.impl.ManagementAuthenticator;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.rmi.RMIConnectorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JMX over RMI between MBeanServerConnector and MBeanServerFactory. RMI sockets stay on
 * 127.0.0.1 (listening and connecting), whatever address the host has.
 */
public class JmxRmiTest {

	static final String USER = "admin";
	static final String PASSWORD = "secret";

	/**
	 * One factory makes both client and server sockets for the registries and connectors; it is
	 * Serializable because RMI sends the client socket factory to callers inside stubs.
	 */
	private static final Loopback LOOPBACK = new Loopback();
	private static Registry registry;
	private static int port;
	private static MBeanServerConnector connector;
	private static ObjectName probe;

	@BeforeClass
	public static void startConnector() throws Exception {
		port = freePort();
		registry = LocateRegistry.createRegistry(port, LOOPBACK, LOOPBACK);
		connector = newConnector(port);
		connector.start();
		probe = JmxProbe.register("test.jmx:type=Probe,name=rmi");
	}

	@AfterClass
	public static void stopConnector() throws Exception {
		// The connector goes first and the registry last; unexportObject with true forces the
		// registry down even while calls are in progress.
		connector.stop();
		JmxProbe.unregister(probe);
		UnicastRemoteObject.unexportObject(registry, true);
	}

	@Test
	public void remoteMBeanIsReadThroughCachedConnectionUntilClosed() throws Exception {
		String url = JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", port, null);
		MBeanServerConnection mbs = MBeanServerFactory.getMBeanServer(url, USER, PASSWORD, null, null);
		assertEquals("rmi", mbs.getAttribute(probe, "Name"));
		// Same URL, credentials and null class loader return the cached connection itself; another
		// class loader gets a separate one, closed without touching the first.
		assertSame(mbs, MBeanServerFactory.getMBeanServer(url, USER, PASSWORD, null, null));
		MBeanServerConnection other = MBeanServerFactory.getMBeanServer(url, USER, PASSWORD,
				new URLClassLoader(new URL[0]), null);
		assertNotSame(mbs, other);
		assertTrue(MBeanServerFactory.closeJmxMBeanServerConnection(other));

		// After close the old object fails with IOException, and the same lookup builds a fresh
		// working connection.
		assertTrue(MBeanServerFactory.closeJmxMBeanServerConnection(mbs));
		try {
			mbs.getAttribute(probe, "Name");
			fail("closed connection still answers");
		} catch (IOException expected) {
		}
		MBeanServerConnection again = MBeanServerFactory.getMBeanServer(url, USER, PASSWORD, null, null);
		assertNotSame(mbs, again);
		assertEquals("rmi", again.getAttribute(probe, "Name"));
		assertTrue(MBeanServerFactory.closeJmxMBeanServerConnection(again));
	}

	@Test
	public void wrongOrMissingCredentialsAreRefused() {
		String url = JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", port, null);
		assertRefused(url, USER, "wrong");
		// Missing credentials fail like a wrong password, as does the two-argument getMBeanServer,
		// which sends none; each time a SecurityException is the cause of a
		// ManagementRuntimeException.
		assertRefused(url, null, null);
		try {
			MBeanServerFactory.getMBeanServer("127.0.0.1", port);
			fail("connected without credentials");
		} catch (ManagementRuntimeException e) {
			assertTrue(e.getCause() instanceof SecurityException);
		}
	}

	/**
	 * Fails the calling test if the connection succeeds or fails for a cause other than
	 * SecurityException.
	 */
	static void assertRefused(String url, String user, String password) {
		try {
			MBeanServerFactory.getMBeanServer(url, user, password, null, null);
			fail("connected as " + user + "/" + password);
		} catch (ManagementRuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SecurityException);
		}
	}

	@Test
	public void authenticatorAcceptsUserOrSuperUserWithThePassword() {
		ManagementAuthenticator authenticator = new ManagementAuthenticator();
		authenticator.setSuperUser("root");
		authenticator.setUsername(USER);
		authenticator.setPassword(PASSWORD);
		// The principal is named after whichever of the user or super user logged in, both with
		// the one password.
		assertEquals(USER, authenticator.authenticate(new String[] { USER, PASSWORD })
				.getPrincipals().iterator().next().getName());
		assertEquals("root", authenticator.authenticate(new String[] { "root", PASSWORD })
				.getPrincipals().iterator().next().getName());
		// Refused: a wrong password, an unknown user, an array without a password, a user:password
		// string instead of an array, and null.
		Object[] refused = { new String[] { "root", "wrong" }, new String[] { "other", PASSWORD },
				new String[] { USER }, USER + ":" + PASSWORD, null };
		for (Object credentials : refused) {
			try {
				authenticator.authenticate(credentials);
				fail("accepted " + credentials);
			} catch (SecurityException expected) {
			}
		}
	}

	@Test
	public void connectorNeedsTheRegistryCanBeRetriedAndIsRegisteredOnlyWhileStarted() throws Exception {
		// A second connector on its own free port: start fails while no registry listens there,
		// then succeeds on the same object once one is created.
		int otherPort = freePort();
		MBeanServerConnector other = newConnector(otherPort);
		try {
			other.start();
			fail("started without an RMI registry");
		} catch (ManagementRuntimeException expected) {
		}
		Registry otherRegistry = LocateRegistry.createRegistry(otherPort, LOOPBACK, LOOPBACK);
		// The connector's local registration name, built from protocol, host and port; the remote
		// client sees it as well.
		ObjectName name = new ObjectName("eos:conncetor=env,protocol=rmi,host=127.0.0.1,port=" + otherPort);
		String url = JmxServiceUrlHelper.buildServiceUrl("rmi", "127.0.0.1", otherPort, null);
		try {
			other.start();
			other.start();
			assertTrue(LocalMBeanServerFactory.getLocalMBeanServer().isRegistered(name));
			MBeanServerConnection mbs = MBeanServerFactory.getMBeanServer(url, USER, PASSWORD, null, null);
			assertTrue(mbs.isRegistered(name));
			assertTrue(MBeanServerFactory.closeJmxMBeanServerConnection(mbs));
			// stop both unregisters the name and stops serving, so a new connection to the URL
			// fails.
			other.stop();
			assertFalse(LocalMBeanServerFactory.getLocalMBeanServer().isRegistered(name));
			try {
				MBeanServerFactory.getMBeanServer(url, USER, PASSWORD, null, null);
				fail("a stopped connector still answers");
			} catch (ManagementRuntimeException expected) {
			}
		} finally {
			UnicastRemoteObject.unexportObject(otherRegistry, true);
		}
	}

	private static MBeanServerConnector newConnector(int port) {
		MBeanServerConnector connector = new MBeanServerConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		connector.setUserName(USER);
		connector.setPassword(PASSWORD);
		Map<String, Object> env = new HashMap<String, Object>();
		env.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, LOOPBACK);
		env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, LOOPBACK);
		connector.setEnvironment(env);
		return connector;
	}

	static int freePort() throws IOException {
		// Port 0 lets the OS pick any free loopback port; the socket is closed so the caller can
		// bind that port next.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	/** RMI sockets on 127.0.0.1 only. */
	static class Loopback implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
		private static final long serialVersionUID = 1L;

		public Socket createSocket(String host, int port) throws IOException {
			// The host from the stub is ignored; every connection goes to the loopback address.
			return new Socket(InetAddress.getLoopbackAddress(), port);
		}

		public ServerSocket createServerSocket(int port) throws IOException {
			// A backlog of 0 makes ServerSocket use its default.
			return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		}
	}
}
