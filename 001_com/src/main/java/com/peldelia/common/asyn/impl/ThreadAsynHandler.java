/*
 * Lets a caller wait for, poll or cancel one background call. The invoker sets the Future, and the
 * worker stores the result before finishing. getObject blocks on the Future, then returns that
 * stored result object rather than its value.
 */
package com.peldelia.common.asyn.impl;

import com.allavan.common.asyn.IAsynHandler;
import com.allavan.system.method.IPortableResult;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadAsynHandler implements IAsynHandler{

	private Future<?> future;

	private IPortableResult<?> result;

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	public void setResult(IPortableResult<?> result) {
		this.result = result;
	}

	public Object getObject() throws Exception {
		future.get();
		return result;
	}

	public Object getObject(long timeout) throws TimeoutException, Exception {
		future.get(timeout, TimeUnit.MILLISECONDS);
		return result;
	}

	public boolean isCompleted() {
		return future.isDone();
	}

	public void cancel() {
		future.cancel(true);
	}

}
