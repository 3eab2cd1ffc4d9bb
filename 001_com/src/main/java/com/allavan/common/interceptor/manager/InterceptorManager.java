package com.allavan.common.interceptor.manager;

import com.allavan.common.interceptor.IInterceptor;
import com.allavan.common.interceptor.context.IContext;
import com.allavan.common.interceptor.exception.TerminalRuntimeException;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拦截器管理器，负责拦截器的保存，获取拦截器，执行拦截器等
 */
public class InterceptorManager {

	private static final Logger logger = TraceLoggerFactory.getLogger(InterceptorManager.class);

	/**
	 * The key is the interceptor type. List order is the order in which the do* methods run the
	 * interceptors.
	 */
	private static Map<String, List<IInterceptor>> interceptors = new HashMap<String, List<IInterceptor>>();

	private InterceptorManager() {

	}

	/**
	 * 添加拦截器
	 * @param type 拦截器类型
	 * @param interceptor 拦截器
	 */
	public static synchronized void addInterceptor(String type, IInterceptor interceptor) {
		// Duplicates are not checked, so an interceptor added twice runs twice.
		List<IInterceptor> list = interceptors.get(type);
		if (null == list) {
			list = new ArrayList<IInterceptor>();
			interceptors.put(type, list);
		}
		list.add(interceptor);
	}

	/**
	 * 添加拦截器
	 * @param type 拦截器类型
	 * @param index 优先级索引序号，数字越小优先级越高
	 * @param interceptor 拦截器
	 */
	public static synchronized void addInterceptor(String type, int index, IInterceptor interceptor) {
		List<IInterceptor> list = interceptors.get(type);
		if (null == list) {
			list = new ArrayList<IInterceptor>();
			interceptors.put(type, list);
		}
		// The index must be from 0 to the current list size, or ArrayList throws
		// IndexOutOfBoundsException. For a new type only 0 works.
		list.add(index, interceptor);
	}

	/**
	 * 获取所有拦截器类型
	 * @return 返回所有拦截器类型
	 */
	public static String[] getAllTypes() {
		// The key order follows the HashMap, not the order of registration.
		String[] types = new String[interceptors.size()];
		return interceptors.keySet().toArray(types);
	}

	/**
	 * 根据拦截器类型获取所有拦截器
	 * @param type 拦截器类型
	 * @return 该类型所有拦截器
	 */
	public static List<IInterceptor> getInterceptorByType(String type) {
		// Returns the registered list itself, or null for an unknown type, whereas the
		// new-instance variant returns an empty list.
		return interceptors.get(type);
	}

	/**
	 * 获取指定类型拦截器的新实例列表。<br>
	 * 生成拦截器实例，用于拦截器中存储状态，如：存放临时变量、发生异常抛出关闭事务等。
	 * @param type 拦截器类型
	 * @return 该类型所有拦截器的新实例
	 */
	public static List<IInterceptor> getInterceptorByTypeNewInstance(String type) {
		List<IInterceptor> result = new ArrayList<IInterceptor>();
		List<IInterceptor> list = interceptors.get(type);
		if (null == list) {
			return result;
		}
		for (IInterceptor interceptor : list) {
			String interceptorName = interceptor.getClass().getName();
			try {
				// Needs a public no-arg constructor, and no state is copied from the registered
				// object. Classes that fail are logged and skipped, so the result can be shorter.
				result.add(interceptor.getClass().newInstance());
			} catch (Exception e) {
				logger.error("Interceptor [" + interceptorName + "] load error.", e);
			}
		}
		return result;
	}

	/**
	 * 执行拦截器的doBefore()方法
	 * @param list 待执行拦截器列表
	 * @param context 上下文
	 */
	public static void doBefore(List<IInterceptor> list, IContext context) {
		// The first throwable stops the remaining interceptors. Only TerminalRuntimeException
		// leaves this method; any other failure is logged.
		try {
			for (IInterceptor interceptor : list) {
				interceptor.doBefore(context);
			}
		} catch (Throwable t) {
			if (t instanceof TerminalRuntimeException) {
				throw (TerminalRuntimeException) t;
			}
			logger.error("Execute IInterceptor doBefore() error!", t);
		}
	}

	/**
	 * 执行拦截器的doAfter()方法
	 * @param list 待执行拦截器列表
	 * @param context 上下文
	 */
	public static void doAfter(List<IInterceptor> list, IContext context) {
		// The first failure is logged and skips the interceptors after it. This method never
		// rethrows.
		try {
			for (IInterceptor interceptor : list) {
				interceptor.doAfter(context);
			}
		} catch (Throwable t) {
			logger.error("Execute IInterceptor doAfter() error!", t);
		}
	}

	/**
	 * 执行拦截器的doException()方法
	 * @param list 待执行拦截器列表
	 * @param context 上下文
	 */
	public static void doException(List<IInterceptor> list, IContext context) {
		try {
			for (IInterceptor interceptor : list) {
				interceptor.doException(context);
			}
		} catch (Throwable t) {
			logger.error("Execute IInterceptor doException() error!", t);
		}
	}

	/**
	 * 执行拦截器的doFinally()方法
	 * @param list 待执行拦截器列表
	 * @param context 上下文
	 */
	public static void doFinally(List<IInterceptor> list, IContext context) {
		try {
			for (IInterceptor interceptor : list) {
				interceptor.doFinally(context);
			}
		} catch (Throwable t) {
			logger.error("Execute IInterceptor doFinally() error!", t);
		}
	}

}
