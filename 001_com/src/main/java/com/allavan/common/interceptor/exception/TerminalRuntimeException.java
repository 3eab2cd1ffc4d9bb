/*
 * Unchecked exception that InterceptorManager.doBefore rethrows instead of logging, so throwing it
 * from a doBefore stops the remaining interceptors and reaches the caller.
 */
package com.allavan.common.interceptor.exception;

/**
 * 本异常表示，执行某方法时，抛出本异常，则中止方法的执行。
 */
public class TerminalRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -8404833710709672125L;

    /**
     * 创建一个新的实例 TerminalRuntimeException.
     */
    public TerminalRuntimeException() {
        super();
    }

    /**
     * 创建一个新的实例 TerminalRuntimeException.
     * 
     * @param msg 异常信息
     */
    public TerminalRuntimeException(String msg) {
        super(msg);
    }

}
