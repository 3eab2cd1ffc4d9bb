/*
 * Checks that a proxy made by JdkProxyUtil.createProxy passes calls, toString included, to the
 * handler, and that an exception thrown by the handler reaches the caller without its wrappers.
 */
package com.peldelia.system.aop.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.allavan.system.aop.IMethodInvocationHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.Callable;

import org.junit.Test;

public class JdkProxyUtilTest {

	@Test
	public void callsReachTheHandlerAndExceptionsComeOutUnwrapped() throws Exception {
		final IOException failure = new IOException("real");
		Callable<?> proxy = (Callable<?>) JdkProxyUtil.createProxy(getClass().getClassLoader(),
				new Class[] { Callable.class }, new IMethodInvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("call")) {
							// The IOException is wrapped twice; the catch below wants this very
							// instance, so both layers must be peeled off.
							throw new InvocationTargetException(new UndeclaredThrowableException(failure));
						}
						return method.getName();
					}
				});
		// The handler answers with the method name, so this shows toString also goes through it.
		assertEquals("toString", proxy.toString());
		try {
			proxy.call();
			fail("no exception");
		} catch (IOException e) {
			assertSame(failure, e);
		}
	}
}
