/*
 * Wraps a given class loader and adds two fallback lookups, caching one wrapper per wrapped loader
 * through the static factory so that repeated calls with the same loader return the same instance.
 * A class is asked first of the wrapped loader, then of the current thread's context loader, then
 * of the loader that loaded this class. Any loader equal to one already tried, or to the wrapper
 * itself, is skipped. When a step is skipped or fails, lookup moves on to the next step.
 */
package com.peldelia.system.aop.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 在JEE要上，common层的classloader不能简单的全局使用一个，必须互相隔离。这个类就是用来实现隔离的。
 *
 */
public class CommonClassLoaderReference extends ClassLoader {

	/**
	 * The wrapped loader; may be null, in which case lookup starts at the context loader.
	 */
	private ClassLoader loader;

	private static ClassLoader currentSelfLoader = CommonClassLoaderReference.class.getClassLoader();

	/**
	 * Keys are the wrapped loaders, held by strong reference for as long as this class stays
	 * loaded.
	 */
	private static Map loaderMap = Collections.synchronizedMap(new HashMap());

	private static Object lock = new Object();

	/**
	 * 工厂方法，每个ClassLoader对应一个缓存的实例。
	 */
	public static CommonClassLoaderReference getCommonClassLoaderReference(ClassLoader classLoader) {
		// Double-checked creation: the map is synchronized per call, and the lock keeps two
		// threads from each building a wrapper for the same loader. HashMap accepts a null key, so
		// a null loader gets its own cached wrapper.
		if (loaderMap.get(classLoader) == null) {
			synchronized (lock) {
				if (loaderMap.get(classLoader) == null) {
					loaderMap.put(classLoader, new CommonClassLoaderReference(classLoader));
				}
			}
		}
		return (CommonClassLoaderReference) loaderMap.get(classLoader);
	}
	
	private CommonClassLoaderReference(ClassLoader classLoader) {
		loader = classLoader;
	}
	
	public Class loadClass(String className) throws ClassNotFoundException {
		try {
			//第一优先级，java心目中的application ClassLoader
			if (loader == null || loader.equals(this)) {
				// Skipping a step is signalled by throwing, so the catch below moves on to the
				// next loader just as it does for a real load failure.
				throw new ClassNotFoundException(className);
			} else return loader.loadClass(className);
		} catch (Throwable t) {
			ClassLoader currentThreadLoader = Thread.currentThread().getContextClassLoader();
			try {
				//第二优先级，当前线程的上下文ClassLoader，(尽管它一般情况下很可能就是上面的
				//application ClassLoader，但某些环境下它还是多出来一个classloader)
				if (currentThreadLoader.equals(loader) || currentThreadLoader.equals(this)) {
					throw new ClassNotFoundException(className);
				} else return currentThreadLoader.loadClass(className);
			} catch (Throwable t2) {
				// The self loader is used only if it is not the wrapped loader, the wrapper, or
				// the context loader; otherwise the class is reported as not found.
				if (!currentSelfLoader.equals(loader) && !currentSelfLoader.equals(this) && !currentSelfLoader.equals(currentThreadLoader)){
					//第三优先级，当前classloader
					return currentSelfLoader.loadClass(className);
				} else throw new ClassNotFoundException(className);
			}
			
		}
	}
}
