/*
 * Passes each proxy call, with its proxy, method and arguments, to the held handler and returns
 * its result; exceptions propagate unchanged.
 */
package com.peldelia.system.aop.impl;

import com.allavan.system.aop.IMethodInvocationHandler;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * 把代理上的方法调用交给IMethodInvocationHandler处理。
 */
public class HandlerInvoker implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Standard serialization writes this field with the object, so serializing it succeeds only if
	 * the handler itself is serializable.
	 */
	private IMethodInvocationHandler handler;

	public HandlerInvoker(IMethodInvocationHandler handler) {
		this.handler = handler;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		return handler.invoke(proxy, method, args);
	}
}
