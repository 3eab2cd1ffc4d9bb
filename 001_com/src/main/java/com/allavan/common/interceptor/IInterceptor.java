package com.allavan.common.interceptor;

import com.allavan.common.interceptor.context.IContext;

/**
 * Run in four phases through InterceptorManager. Only doBefore can stop the call, by throwing
 * TerminalRuntimeException.
 */
public interface IInterceptor {

	/**
	 * 获取拦截器类型
	 * @return 拦截器类型
	 */
	String getType();

	/**
	 * 执行某方法前执行本方法
	 * @param context 上下文
	 */
	void doBefore(IContext context);

	/**
	 * 执行某方法后执行本方法
	 * @param context 上下文
	 */
	void doAfter(IContext context);

	/**
	 * 执行某方法发生错误时执行本方法
	 * @param context 上下文
	 */
	void doException(IContext context);

	/**
	 * 执行某方法最终执行本方法
	 * @param context 上下文
	 */
	void doFinally(IContext context);

}
