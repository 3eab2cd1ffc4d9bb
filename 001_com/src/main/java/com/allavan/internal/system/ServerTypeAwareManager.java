/*
 * Finds the running application server by asking each adapter that ServiceLoader finds through
 * this class's class loader, and returns the first whose inspect() is true, or null.
 */
package com.allavan.internal.system;

import java.util.ServiceLoader;

/**
 * 识别当前应用服务器：依次询问登记在META-INF/services/com.allavan.internal.system.IServerTypeAware
 * 中的适配器。
 */
public class ServerTypeAwareManager {

	private ServerTypeAwareManager() {
	}

	/**
	 * @return 第一个识别出当前服务器的适配器，都未识别时为null
	 */
	public static IServerTypeAware getCurrentServerTypeAware() {
		for (IServerTypeAware aware : ServiceLoader.load(IServerTypeAware.class,
				ServerTypeAwareManager.class.getClassLoader())) {
			if (aware.inspect()) {
				return aware;
			}
		}
		return null;
	}
}
