/*
 * Tests how ServerContext builds its cached instance from JVM system properties, and the string
 * conversions of ReflectUtil.cast. setUp clears every property a test sets and calls
 * ServerContext.clear, and tearDown restores the old values and clears again, so each getInstance
 * reads fresh properties rather than a context built by an earlier test.
 */
package com.allavan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.system.utility.IOUtil;
import com.peldelia.ext.system.utility.ReflectUtil;
import com.peldelia.system.utility.impl.convert.ConvertRuntimeException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerContextTest {

	/**
	 * HOME holds a property name, the one looked up for the server home, not a directory.
	 */
	private static final String HOME = ConstantsUtil.getConstantValue(ConstantsUtil.KEY_NAME_SERVER_HOME);

	private final Map<String, String> saved = new HashMap<String, String>();

	@Before
	public void setUp() {
		for (String key : new String[] { HOME, "SERVER_EMBEDDED", "SERVER_LOCAL_IP", "SERVER_ADMIN_PORT",
				"SERVER_STARTUP_MODE", "SERVER_EXTERNAL_CONFIG_DIR", "SERVER_JNDI_PORT", "SERVER_HTTP_PORT",
				Constants.EOS_DEBUG, "sc.timeout", "sc.shared" }) {
			// clearProperty returns the old value, so one call both removes the property and
			// records what to restore, null where it was unset.
			saved.put(key, System.clearProperty(key));
		}
		ServerContext.clear();
	}

	@After
	public void tearDown() {
		for (Map.Entry<String, String> e : saved.entrySet()) {
			// An originally unset property is removed again, since System.setProperty rejects a
			// null value.
			if (e.getValue() == null) {
				System.clearProperty(e.getKey());
			} else {
				System.setProperty(e.getKey(), e.getValue());
			}
		}
		ServerContext.clear();
	}

	@Test
	public void contextFromSystemProperties() {
		System.setProperty(HOME, "target/sc-home");
		System.setProperty("SERVER_EMBEDDED", "true");
		System.setProperty("SERVER_LOCAL_IP", "127.0.0.1");
		System.setProperty("SERVER_ADMIN_PORT", "6301");
		System.setProperty("SERVER_EXTERNAL_CONFIG_DIR", "/opt/conf");
		System.setProperty("SERVER_JNDI_PORT", "11099");
		System.setProperty("SERVER_HTTP_PORT", "18080");
		System.setProperty(Constants.EOS_DEBUG, "TRUE");
		System.setProperty("sc.timeout", "25");
		System.setProperty("sc.shared", "system");

		ServerContext context = ServerContext.getInstance();
		// The relative home is expected back as an absolute path passed through
		// IOUtil.normalizeInUnixStyle.
		assertEquals(IOUtil.normalizeInUnixStyle(new File("target/sc-home").getAbsolutePath()), context.getServerHome());
		assertTrue(context.isEmbedded());
		assertEquals("127.0.0.1", context.getLocalIP());
		assertEquals(6301, context.getAdminPort());
		// No startup mode was set, yet admin mode is expected, and the admin server address and
		// port repeat the local IP and admin port.
		assertEquals(Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN, context.getStartupMode());
		assertEquals("127.0.0.1", context.getAdminServerIP());
		assertEquals(6301, context.getAdminServerPort());
		assertEquals("/opt/conf", context.getExternalConfigDir());
		assertEquals(11099, context.getJndiPort());
		assertEquals(18080, context.getHttpPort());
		assertEquals(System.getProperty("java.version"), context.getJdkVersion());
		assertEquals(Runtime.getRuntime().availableProcessors(), context.getCpuNum());
		assertTrue(context.isDebug());

		// The string 25 is converted to Integer; an unset key yields the given default 10.
		assertEquals(Integer.valueOf(25), context.getProperty("sc.timeout", Integer.class, 10));
		assertEquals(Integer.valueOf(10), context.getProperty("sc.unset", Integer.class, 10));
		// A value set on the context wins over the system property of the same name.
		context.setProperty("sc.shared", "context");
		assertEquals("context", context.getProperty("sc.shared"));
	}

	@Test
	public void defaultsAndManagedMode() {
		System.setProperty(HOME, "/srv/home");
		// With startup mode 2 the admin server IP is expected to be null and its port 0, unlike
		// the admin mode of the first test.
		System.setProperty("SERVER_STARTUP_MODE", "2");
		ServerContext context = ServerContext.getInstance();
		assertFalse(context.isEmbedded());
		assertFalse(context.isDebug());
		assertEquals(Constants.DEFAULT_LOCAL_IP, context.getLocalIP());
		assertEquals(Constants.DEFAULT_ADMIN_PORT, context.getAdminPort());
		assertNull(context.getAdminServerIP());
		assertEquals(0, context.getAdminServerPort());
		assertNull(context.getExternalConfigDir());
		assertEquals(0, context.getHttpPort());
	}

	@Test
	public void unsetServerHome() {
		try {
			ServerContext.getInstance();
			fail("no server home");
		} catch (IllegalArgumentException expected) {
		}
		// getInstance(true) builds a context even without a server home, leaving the home null.
		assertNull(ServerContext.getInstance(true).getServerHome());
	}

	@Test
	public void castRules() {
		// Numbers are trimmed before parsing and booleans are read without regard to case, while
		// strings pass through untouched.
		assertEquals(Integer.valueOf(7), ReflectUtil.cast(" 7 ", int.class));
		assertEquals(Long.valueOf(7), ReflectUtil.cast("7", Long.class));
		assertEquals(Boolean.FALSE, ReflectUtil.cast("False", boolean.class));
		assertEquals(Double.valueOf(1.5), ReflectUtil.cast("1.5", double.class));
		assertEquals(Character.valueOf('x'), ReflectUtil.cast("x", char.class));
		assertEquals(" a ", ReflectUtil.cast(" a ", String.class));
		// Each pair is a value its type cannot hold, or a type with no conversion, and must throw
		// ConvertRuntimeException.
		for (Object[] bad : new Object[][] { { "yes", boolean.class }, { "7.5", Integer.class }, { "xy", char.class },
				{ "1", File.class } }) {
			try {
				ReflectUtil.cast((String) bad[0], (Class<?>) bad[1]);
				fail(bad[0] + " as " + bad[1]);
			} catch (ConvertRuntimeException expected) {
			}
		}
	}
}
