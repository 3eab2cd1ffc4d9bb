/*
 * Unchecked exception for conversion failures, whose message may be a MessageFormat pattern filled
 * from a parameter array, with or without a cause.
 */
package com.peldelia.system.utility.impl.convert;

import java.text.MessageFormat;

public class ConvertRuntimeException  extends RuntimeException {

	private static final long serialVersionUID = -2168590357442517526L;

	public ConvertRuntimeException(String message) {
		super(message);
	}
	public ConvertRuntimeException(String message,Object[] param) {
		super(format(message,param));
	}

	public ConvertRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
	public ConvertRuntimeException(String message,Object[] param,Throwable cause) {
		super(format(message,param), cause);
	}
	static String format(String message,Object[] params){
		String result = message;
		// The pattern is applied only for a non-blank message and a non-empty array, so "bad {0}"
		// with {"x"} gives "bad x". A null message throws at trim().
		if (message.trim().length() > 0 && params != null && params.length > 0) {
			MessageFormat mf = new MessageFormat(message);
			result = mf.format(params);
		}
		return result;
	}
	
}
