package com.allavan.common.asyn;

import com.allavan.system.method.IPortableInput;

/**
 * 异步调用器，在其他线程中执行调用。
 */
public interface IAsynInvoker {

	/**
	 * @param input 调用描述
	 * @param callback 调用结束后的回调
	 * @return 调用句柄
	 */
	IAsynHandler call(IPortableInput input, IAsynCallback callback);
}
