package com.allavan.system.method;

/**
 * 方法调用的结果。
 */
public interface IPortableResult<T> {

	/**
	 * @return 方法的返回值
	 */
	T value();

	/**
	 * @return 方法抛出的异常，正常结束时为null
	 */
	Throwable getException();
}
