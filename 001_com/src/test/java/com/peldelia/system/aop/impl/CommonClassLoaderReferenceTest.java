/*
 * Checks that getCommonClassLoaderReference returns one instance per class loader and that its
 * loadClass looks in three places in turn: the given loader, the thread's context loader, then the
 * loader of CommonClassLoaderReference. The context loader is swapped for a probe partway through
 * and restored in the finally block.
 */
package com.peldelia.system.aop.impl;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class CommonClassLoaderReferenceTest {

	/** Sees only the JDK. */
	private final ClassLoader empty = new URLClassLoader(new URL[0], null);

	@Test
	public void oneInstancePerLoaderFallingBackInThreeSteps() throws Exception {
		CommonClassLoaderReference reference = CommonClassLoaderReference.getCommonClassLoaderReference(empty);
		assertSame(reference, CommonClassLoaderReference.getCommonClassLoaderReference(empty));
		String name = JdkProxyUtil.class.getName();
		Thread thread = Thread.currentThread();
		ClassLoader context = thread.getContextClassLoader();
		// Delegates to the context loader but refuses every com.peldelia. name, so step 2 cannot
		// find JdkProxyUtil and the lookup has to reach step 3.
		ClassLoader probe = new ClassLoader(context) {
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				if (className.startsWith("com.peldelia.")) {
					throw new ClassNotFoundException(className);
				}
				return super.loadClass(className, resolve);
			}
		};
		try {
			// 1. the given loader
			assertSame(String.class, reference.loadClass("java.lang.String"));
			// 2. the context loader
			assertSame(getClass(), reference.loadClass(getClass().getName()));
			// 3. the loader of CommonClassLoaderReference
			thread.setContextClassLoader(probe);
			assertSame(JdkProxyUtil.class, reference.loadClass(name));
			// A null loader is expected to resolve the same way.
			assertSame(JdkProxyUtil.class, CommonClassLoaderReference.getCommonClassLoaderReference(null).loadClass(name));
			try {
				// Every step refuses this name, since the probe is now the context loader, so the
				// exception must come out.
				reference.loadClass("com.peldelia.Missing");
				fail("found");
			} catch (ClassNotFoundException expected) {
			}
		} finally {
			thread.setContextClassLoader(context);
		}
	}
}
