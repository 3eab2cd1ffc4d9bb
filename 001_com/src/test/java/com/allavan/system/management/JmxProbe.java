package com.allavan.system.management;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * The MBean that the JMX tests read and invoke from a remote client.
 */
public class JmxProbe {

	public interface Api {
		String getName();

		int add(int a, int b);

		void fail() throws Exception;
	}

	/** Registers a probe in the platform MBean server, the one MBeanServerConnector serves. */
	static ObjectName register(String objectName) throws Exception {
		final ObjectName on = new ObjectName(objectName);
		Api probe = new Api() {
			public String getName() {
				return on.getKeyProperty("name");
			}

			public int add(int a, int b) {
				return a + b;
			}

			public void fail() throws Exception {
				throw new Exception("probe failed");
			}
		};
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(probe, Api.class), on);
		return on;
	}

	static void unregister(ObjectName on) throws Exception {
		ManagementFactory.getPlatformMBeanServer().unregisterMBean(on);
	}
}
