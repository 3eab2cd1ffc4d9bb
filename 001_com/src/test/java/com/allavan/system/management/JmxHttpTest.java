/*
 * Starts the HTTP side once for the class in a fixed order: Jetty first, since it binds a free
 * port known only after start, then a connector pointed at that port with the credentials of
 * JmxRmiTest, then the probe MBean. The tests read, invoke, query and close through
 * MBeanServerFactory, and check that bad credentials and a path with no connector are refused.
 */
package com.allavan.system.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.system.ServerContext;
import com.peldelia.ext.system.management.JmxServiceUrlHelper;
import com.peldelia.ptp.commons.management.spi.jmx.server.http.HttpJMXServiceServlet;

import java.io.IOException;
import java.util.Set;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JMX over HTTP, the servlet hosted in Jetty on 127.0.0.1 beside an MBeanServerConnector
 * with protocol http on Jetty's port.
 */
public class JmxHttpTest {

	private static Server jetty;
	private static int port;
	private static MBeanServerConnector connector;
	private static ObjectName probe;

	@BeforeClass
	public static void startServer() throws Exception {
		jetty = new Server();
		ServerConnector http = new ServerConnector(jetty);
		http.setHost("127.0.0.1");
		jetty.addConnector(http);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(HttpJMXServiceServlet.class, "/jmx/*");
		jetty.setHandler(context);
		jetty.start();
		// No port was set on the Jetty connector, so it picked a free one; getLocalPort is valid
		// only after start.
		port = http.getLocalPort();

		connector = new MBeanServerConnector();
		connector.setProtocol("http");
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		connector.setUserName(JmxRmiTest.USER);
		connector.setPassword(JmxRmiTest.PASSWORD);
		connector.start();
		// The name key http becomes the probe's Name attribute.
		probe = JmxProbe.register("test.jmx:type=Probe,name=http");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		try {
			connector.stop();
			JmxProbe.unregister(probe);
		} finally {
			// Stopped in finally so that a failure in connector.stop or unregister still frees the
			// port.
			jetty.stop();
		}
	}

	private static String url() {
		// Uses a null path; the third test passes /jmx/none instead to reach no connector.
		return JmxServiceUrlHelper.buildServiceUrl("http", "127.0.0.1", port, null);
	}

	@Test
	public void clientReadsInvokesAndQueriesThroughTheServlet() throws Exception {
		MBeanServerConnection mbs = MBeanServerFactory.getMBeanServer(url(), JmxRmiTest.USER,
				JmxRmiTest.PASSWORD, null, null);
		assertEquals("http", mbs.getAttribute(probe, "Name"));
		// 2 and 3 are added by the probe on the server side, giving 5 boxed as an Integer.
		assertEquals(5, mbs.invoke(probe, "add", new Object[] { 2, 3 }, new String[] { "int", "int" }));
		Set<ObjectName> names = mbs.queryNames(new ObjectName("test.jmx:type=Probe,*"), null);
		assertTrue(names.toString(), names.contains(probe));
		try {
			mbs.invoke(probe, "fail", null, null);
			fail("the MBean's exception did not arrive");
		} catch (MBeanException e) {
			// The probe's checked Exception reaches the client wrapped in MBeanException, with its
			// message intact.
			assertEquals("probe failed", e.getTargetException().getMessage());
		}

		// A closed connection does not reconnect; further calls throw IOException with this fixed
		// message.
		assertTrue(MBeanServerFactory.closeJmxMBeanServerConnection(mbs));
		try {
			mbs.getMBeanCount();
			fail("closed connection still answers");
		} catch (IOException expected) {
			assertEquals("Connection has been closed", expected.getMessage());
		}
	}

	@Test
	public void wrongOrMissingCredentialsAreRefusedOverHttp() {
		JmxRmiTest.assertRefused(url(), JmxRmiTest.USER, "wrong");
		// The two-argument getMBeanServer takes no URL or credentials; the JmxProtocol context
		// property, padded and upper-case, is expected to still select HTTP, and clear in finally
		// keeps it from reaching other tests.
		ServerContext.getInstance(true).setProperty("JmxProtocol", " HTTP ");
		try {
			MBeanServerFactory.getMBeanServer("127.0.0.1", port);
			fail("connected without credentials");
		} catch (ManagementRuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SecurityException);
		} finally {
			ServerContext.clear();
		}
	}

	@Test
	public void servletReportsAnAddressWithoutConnector() throws Exception {
		// Same host and port, but a path where no connector serves; the client is expected to see
		// an IOException about a missing ConnectionManager.
		String other = JmxServiceUrlHelper.buildServiceUrl("http", "127.0.0.1", port, "/jmx/none");
		try {
			MBeanServerFactory.getMBeanServer(other, JmxRmiTest.USER, JmxRmiTest.PASSWORD, null, null);
			fail("connected where no connector serves");
		} catch (ManagementRuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException
					&& e.getCause().getMessage().startsWith("Could not find ConnectionManager"));
		}
	}
}
