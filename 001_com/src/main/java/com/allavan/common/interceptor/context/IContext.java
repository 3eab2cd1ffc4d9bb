/*
 * Holds a Throwable that code sharing one context can read and replace.
 */
package com.allavan.common.interceptor.context;

public interface IContext {
	
	public Throwable getException();
	
	public void setException(Throwable exception);

}
