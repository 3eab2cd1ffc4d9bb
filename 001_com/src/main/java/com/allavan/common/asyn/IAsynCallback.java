package com.allavan.common.asyn;

/**
 * 异步调用的回调接口，方法执行结束后在执行线程中被调用。
 */
public interface IAsynCallback {

	/**
	 * @param value 方法的返回值
	 * @param e 方法抛出的异常，正常结束时为null
	 */
	void doCallBack(Object value, Throwable e);

	/**
	 * 不做任何处理的回调，用于调用者没有给出回调的情况。
	 */
	public static final class NullAsynCallback implements IAsynCallback {

		public static final NullAsynCallback INSTANCE = new NullAsynCallback();

		private NullAsynCallback() {
		}

		public void doCallBack(Object value, Throwable e) {
			// nothing to report to
		}
	}
}
