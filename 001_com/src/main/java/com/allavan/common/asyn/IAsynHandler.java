package com.allavan.common.asyn;

import java.util.concurrent.TimeoutException;

/**
 * 异步调用的句柄，用于等待、查询和取消调用。
 */
public interface IAsynHandler {

	/**
	 * 阻塞直到调用结束
	 * @return 调用结果
	 */
	Object getObject() throws Exception;

	/**
	 * 阻塞直到调用结束或超时
	 * @param timeout 超时时间（毫秒）
	 * @return 调用结果
	 * @throws TimeoutException 超时
	 */
	Object getObject(long timeout) throws TimeoutException, Exception;

	/**
	 * @return 调用是否已结束（包括正常结束、异常和取消）
	 */
	boolean isCompleted();

	/**
	 * 取消调用，正在执行的调用会被中断
	 */
	void cancel();
}
