package com.allavan.system.aop;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * Implementations are serializable, so any state they hold must be serializable too.
 */
public interface IMethodInvocationHandler extends Serializable {
	/**
	 * 
	 *<br>Method Description:
	 *<br>拦截方法后的相应处理
	 *<br>Input Parameters:
	 *<br>	proxy：拦截的对象
	 *<br>	method：拦截的方法
	 *<br>	args：拦截的方法参数列表
	 *<br>Output Parameter:
	 *<br>	Object：拦截的方法返回值
	 */
	public Object invoke(Object proxy, Method method,Object[] args) throws Throwable;
}
