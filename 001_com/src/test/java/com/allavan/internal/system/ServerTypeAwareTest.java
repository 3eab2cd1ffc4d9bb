/*
 * Checks which server type ServerTypeAwareManager reports, with its version and ports, for several
 * server home layouts. Each test writes configuration files or jars into a temporary home and
 * points the matching system property at it. setUp first clears every property the tests touch and
 * records the earlier values, and tearDown puts them back. With nothing set, the manager returns
 * null.
 */
package com.allavan.internal.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerTypeAwareTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Map<String, String> saved = new HashMap<String, String>();

	private File home;

	@Before
	public void setUp() throws IOException {
		// An environment variable cannot be cleared from inside the JVM, so the tests run only
		// where JBOSS_HOME is unset.
		Assume.assumeTrue(System.getenv("JBOSS_HOME") == null);
		for (String key : new String[] { "catalina.home", "catalina.base", "jboss.server.home.dir", "jetty.home",
				"jetty.port", "tongweb.root", "twns.port", "org.apache.geronimo.home.dir" }) {
			// clearProperty returns the earlier value, or null if there was none; tearDown uses
			// that null to clear the property again instead of setting it.
			saved.put(key, System.clearProperty(key));
		}
		home = tmp.newFolder("home");
	}

	@After
	public void tearDown() {
		for (Map.Entry<String, String> e : saved.entrySet()) {
			if (e.getValue() == null) {
				System.clearProperty(e.getKey());
			} else {
				System.setProperty(e.getKey(), e.getValue());
			}
		}
	}

	@Test
	public void tomcat() throws Exception {
		write("conf/server.xml", "<Server><Service><Connector port=\"8009\" protocol=\"AJP/1.3\"/>"
				+ "<Connector port=\"18080\" protocol=\"HTTP/1.1\"/></Service></Server>");
		System.setProperty("catalina.home", home.getPath());
		// The AJP connector on 8009 is passed over; the HTTP/1.1 connector's 18080 is the port
		// reported, and the JNDI port is 0.
		assertServer("tomcat", "5.5", 18080, 0, ServerTypeAwareManager.getCurrentServerTypeAware());
	}

	@Test
	public void pas() throws Exception {
		write("var/config/config-substitutions.properties", "HTTPPort=8080\nNamingPort=1099\nPortOffset=10\n");
		System.setProperty("org.apache.geronimo.home.dir", home.getPath());
		System.setProperty("catalina.home", home.getPath());
		// PortOffset applies to both ports: 8080 + 10 = 8090 for HTTP and 1099 + 10 = 1109 for
		// JNDI, even with catalina.home also set.
		assertServer("pas", "6.0", 8090, 1109, ServerTypeAwareManager.getCurrentServerTypeAware());
	}

	@Test
	public void tongWeb() throws Exception {
		// The version comes from the jar manifest's Implementation-Version, "v7.0.4", and is
		// reported without the leading "v".
		jar("lib/twns.jar", "v7.0.4");
		// the DTD must come from the class path: its system id leads nowhere
		write("config/twns.xml", "<!DOCTYPE twns PUBLIC \"-//TONGTECH,CO.LTD//DTD twns//EN\" \"http://127.0.0.1:1/twns.dtd\">"
				+ "<twns><server><web-container><http-listener port=\"9060\"/></web-container></server></twns>");
		System.setProperty("tongweb.root", home.getPath());
		System.setProperty("catalina.home", home.getPath());
		assertServer("TongWeb", "7.0.4", 9060, 0, ServerTypeAwareManager.getCurrentServerTypeAware());
		// a DTD named by its system id alone is read beside the file
		write("config/twns.dtd", "");
		write("config/twns.xml", "<!DOCTYPE twns SYSTEM \"twns.dtd\"><twns><server><web-container><http-listener port=\"9061\"/>"
				+ "</web-container></server></twns>");
		// The new port, 9061, shows that the file is read again on each call rather than a cached
		// result being returned.
		assertEquals(9061, ServerTypeAwareManager.getCurrentServerTypeAware().getHttpPort());
	}

	@Test
	public void jetty() throws Exception {
		jar("lib/jetty-server-9.4.1.jar", "9.4.1");
		// the DTD's address is never fetched: nothing listens there
		write("etc/jetty.xml", "<!DOCTYPE Configure PUBLIC \"-//Jetty//Configure//EN\" \"http://127.0.0.1:1/configure.dtd\">"
				+ "<Configure><Call name=\"addConnector\"><Arg><New class=\"Connector\">"
				+ "<Set name=\"host\"><Property name=\"jetty.host\"/></Set>"
				+ "<Set name=\"port\"><Property name=\"jetty.port\" default=\"8181\"/></Set></New></Arg></Call></Configure>");
		System.setProperty("jetty.home", home.getPath());
		// The jetty.port system property was cleared in setUp, so the port comes from the default
		// attribute, 8181.
		assertServer("Jetty", "9.4.1", 8181, 0, ServerTypeAwareManager.getCurrentServerTypeAware());
	}

	/**
	 * JBoss is known by its org.jboss.Version class, so the manager runs in a loader of its own
	 * that also holds a compiled stand-in for that class.
	 */
	@Test
	public void jboss() throws Exception {
		// The source is compiled at run time into its own folder, so the class exists only on the
		// loader built below.
		File src = write("src/org/jboss/Version.java", "package org.jboss; public class Version {"
				+ " public static Version getInstance() { return new Version(); }"
				+ " public int getMajor() { return 6; } public int getMinor() { return 1; } }");
		File classes = tmp.newFolder("classes");
		// Skipped on a runtime that has no system Java compiler.
		Assume.assumeNotNull(ToolProvider.getSystemJavaCompiler());
		// A return code of 0 from run means the compilation succeeded.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), src.getPath()));
		String binding = "<bean class=\"org.jboss.services.binding.ServiceBindingMetadata\"><property name=\"serviceName\">%s"
				+ "</property><property name=\"bindingName\">%s</property><property name=\"port\">%s</property></bean>";
		write("conf/bindingservice.beans/META-INF/bindings-jboss-beans.xml",
				"<deployment xmlns=\"urn:jboss:bean-deployer:2.0\"><bean name=\"StandardBindings\"><constructor><parameter><set>"
						+ String.format(binding, "jboss:service=Naming", "Port", "11099")
						+ String.format(binding, "jboss.web:service=WebServer", "HttpConnector", " 18081 ")
						+ "</set></parameter></constructor></bean></deployment>");
		System.setProperty("jboss.server.home.dir", home.getPath());

		URL main = ServerTypeAwareManager.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps this loader from delegating to the test's loader, so the manager
		// sees the compiled class; its types differ from the test's, hence the reflective calls
		// below.
		URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL(), main }, null);
		try {
			Class<?> manager = loader.loadClass(ServerTypeAwareManager.class.getName());
			Object aware = manager.getMethod("getCurrentServerTypeAware").invoke(null);
			Class<?> type = loader.loadClass(IServerTypeAware.class.getName());
			Object[] values = new Object[4];
			String[] getters = { "getServerType", "getCurrentVersion", "getHttpPort", "getJndiPort" };
			for (int i = 0; i < getters.length; i++) {
				Method getter = type.getMethod(getters[i]);
				values[i] = getter.invoke(aware);
			}
			assertEquals("jboss 6.1 18081 11099", values[0] + " " + values[1] + " " + values[2] + " " + values[3]);
		} finally {
			// Closing the loader releases the class folder and the code location it has open.
			loader.close();
		}
	}

	@Test
	public void none() {
		// Every property was cleared in setUp and no home files were written, so no server type is
		// detected.
		assertNull(ServerTypeAwareManager.getCurrentServerTypeAware());
	}

	private void assertServer(String type, String version, int httpPort, int jndiPort, IServerTypeAware aware) {
		assertEquals(type, aware.getServerType());
		assertEquals(version, aware.getCurrentVersion());
		assertEquals(httpPort, aware.getHttpPort());
		assertEquals(jndiPort, aware.getJndiPort());
	}

	private File write(String path, String content) throws IOException {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(Charset.forName("UTF-8")));
		return file;
	}

	private void jar(String path, String version) throws IOException {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		// Closing the stream writes a jar that holds only the manifest, which is all the version
		// lookup needs.
		new JarOutputStream(new FileOutputStream(file), manifest).close();
	}
}
