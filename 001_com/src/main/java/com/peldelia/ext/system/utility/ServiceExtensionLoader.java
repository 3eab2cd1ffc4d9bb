/*
 * Collects the implementations of a service type that are registered under META-INF/services,
 * using the loader ServiceLoader.load picks, which is the thread's context class loader.
 */
package com.peldelia.ext.system.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 加载以META-INF/services注册的扩展实现。
 */
public class ServiceExtensionLoader<T> {

	/**
	 * ServiceLoader caches the providers it has already created, so repeated getExtensions calls
	 * return the same instances.
	 */
	private final ServiceLoader<T> loader;

	private ServiceExtensionLoader(ServiceLoader<T> loader) {
		this.loader = loader;
	}

	public static <T> ServiceExtensionLoader<T> load(Class<T> type) {
		return new ServiceExtensionLoader<T>(ServiceLoader.load(type));
	}

	/**
	 * @return 所有注册的实现的实例，按类路径上的注册顺序
	 */
	public List<T> getExtensions() {
		// A new list each call; it is empty when nothing is registered.
		List<T> result = new ArrayList<T>();
		for (T extension : loader) {
			result.add(extension);
		}
		return result;
	}
}
