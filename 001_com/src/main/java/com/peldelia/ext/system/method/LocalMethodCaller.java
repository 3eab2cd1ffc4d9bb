/*
 * Runs a described method call in this JVM and reports the outcome as a value rather than by
 * throwing. The class to search is the target object's runtime class, else the given class, else
 * one loaded by name through the thread's context class loader. Lookup and invocation go through
 * ReflectUtil with non-public access refused, and every Throwable, including a missing class or
 * method, ends up in the returned Result.
 */
package com.peldelia.ext.system.method;

import com.allavan.system.method.IPortableCaller;
import com.allavan.system.method.IPortableInput;
import com.allavan.system.method.IPortableResult;
import com.peldelia.ext.system.utility.ReflectUtil;

/**
 * 在本JVM中执行调用：有目标对象时调用它的方法，否则调用目标类（或按类名加载的类）的静态方法。
 * 方法的返回值或抛出的异常放入结果中。
 */
public class LocalMethodCaller implements IPortableCaller {

	private static final LocalMethodCaller INSTANCE = new LocalMethodCaller();

	private LocalMethodCaller() {
	}

	public static LocalMethodCaller getInstance() {
		return INSTANCE;
	}

	public IPortableResult<?> call(IPortableInput input) {
		try {
			Object target = input.getTarget();
			Class clazz = input.getTargetClass();
			// A target object wins over any class in the input, so the method is found on its
			// runtime class, subclasses included.
			if (target != null) {
				clazz = target.getClass();
			} else if (clazz == null) {
				// A null loader makes loadClass use the current thread's context class loader; a
				// primitive name such as "int" returns that primitive class.
				clazz = ReflectUtil.loadClass(null, input.getTargetClassName());
			}
			// without parameter types the method is chosen by its name and the arguments
			Object value = ReflectUtil.invokeMethod(clazz, input.getMethodName(), input.getParamTypes(), false,
					target, input.getArguments());
			// A void method gives a Result whose value is null and whose exception is null.
			return new Result(value, null);
		} catch (Throwable e) {
			// Exceptions the invoked method throws arrive here unwrapped, since invokeMethod
			// strips InvocationTargetException.
			return new Result(null, e);
		}
	}

	/**
	 * Immutable pair; at most one of its fields is set by call, though a successful call may also
	 * carry a null value.
	 */
	private static class Result implements IPortableResult<Object> {

		private final Object value;

		private final Throwable exception;

		Result(Object value, Throwable exception) {
			this.value = value;
			this.exception = exception;
		}

		public Object value() {
			return value;
		}

		public Throwable getException() {
			return exception;
		}
	}
}
