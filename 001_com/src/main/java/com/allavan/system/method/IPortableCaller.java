package com.allavan.system.method;

/**
 * 按调用描述执行方法的调用器。
 */
public interface IPortableCaller {

	/**
	 * @param input 调用描述
	 * @return 返回值或方法抛出的异常
	 */
	IPortableResult<?> call(IPortableInput input);
}
