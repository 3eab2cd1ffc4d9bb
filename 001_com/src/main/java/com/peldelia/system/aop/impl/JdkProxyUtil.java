/*
 * Builds JDK dynamic proxies whose calls go to an IMethodInvocationHandler. createProxy wraps the
 * handler in a serializable InvocationHandler that hands each call to a HandlerInvoker. When that
 * call fails, the wrapper strips reflection wrapper exceptions, so the proxy's caller sees the
 * underlying exception rather than the wrapper.
 */
package com.peldelia.system.aop.impl;

import com.allavan.system.aop.IMethodInvocationHandler;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * 使用jdk本身的API生成动态代理类，该类代理实现指定接口的子类的方法
 */
public final class  JdkProxyUtil {
	/**
	 * 创建代理对象
	 * 
	 * @param targetTypeLoader 定义代理类的ClassLoader
	 * @param infs 代理类实现的接口
	 * @param handler 方法调用处理器
	 * @return 代理对象
	 */
	public static Object createProxy(ClassLoader targetTypeLoader, Class[] infs, IMethodInvocationHandler handler) {
		return Proxy.newProxyInstance(targetTypeLoader, infs, new JdkInvocationHandlerWrapper(handler));
	}

	/**
	 * 将IMethodInvocationHandler包装成InvocationHandler。
	 * <p>
	 * 由于IMethodInvocationHandler的参数和InvocationHandler的参数的定义不同。
	 */
	private static class JdkInvocationHandlerWrapper implements InvocationHandler, Serializable {
		private static final long serialVersionUID = 7469668925930417692L;
		private HandlerInvoker invoker;

		public JdkInvocationHandlerWrapper(IMethodInvocationHandler handler) {
			this.invoker = new HandlerInvoker(handler);
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			try {
				return invoker.invoke(proxy, method, args);
			} catch (Throwable e) {
				Throwable e1 = e;
				int loopMax = 0;
				// Each pass can peel one InvocationTargetException and then one
				// UndeclaredThrowableException; at most 10 passes run. Example: an
				// UndeclaredThrowableException around an InvocationTargetException around an
				// IOException takes two passes and ends by throwing the IOException.
				while ((e1 instanceof InvocationTargetException || e1 instanceof UndeclaredThrowableException) && loopMax++ < 10) {
					//剥去反射调用包装的异常，最多10层
					if (e1 instanceof InvocationTargetException) e1 = ((InvocationTargetException) e1).getTargetException();
					if (e1 instanceof UndeclaredThrowableException) e1 = ((UndeclaredThrowableException) e1).getUndeclaredThrowable();
				}
				throw e1;
			}
		}
	}
}
