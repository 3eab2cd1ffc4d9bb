package com.allavan.system.utility;

import com.peldelia.ext.system.utility.ReflectUtil;

/**
 * 类和反射调用的工具类，方法按名称和参数查找。
 */
public class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * 调用指定类的静态方法
	 * @param className 类名
	 * @param methodName 方法名
	 * @param args 参数
	 * @return 返回值
	 */
	public static Object invokeMethod(String className, String methodName, Object[] args) throws Exception {
		Class clazz = ReflectUtil.loadClass(null, className);
		return ReflectUtil.invokeMethod(clazz, methodName, null, false, null, args);
	}

	/**
	 * 调用对象的方法
	 * @param target 目标对象
	 * @param methodName 方法名
	 * @param args 参数
	 * @return 返回值
	 */
	public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
		return ReflectUtil.invokeMethod(target.getClass(), methodName, null, false, target, args);
	}
}
