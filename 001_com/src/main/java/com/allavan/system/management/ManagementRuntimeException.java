/*
 * Unchecked exception that wraps the cause of a failed management operation, with or without a
 * message of its own.
 */
package com.allavan.system.management;

/**
 * 管理(JMX)操作失败时抛出的运行时异常。
 */
public class ManagementRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -2904418537364528514L;

	public ManagementRuntimeException(Throwable cause) {
		super(cause);
	}

	public ManagementRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
