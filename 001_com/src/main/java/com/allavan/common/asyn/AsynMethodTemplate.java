/*
 * Offers overloads that describe a method call in one of three ways, by Class, by target object or
 * by class name, and hand it to an asynchronous invoker. Each overload without a callback supplies
 * IAsynCallback.NullAsynCallback.INSTANCE. Each overload without parameter types passes null. Each
 * of the three full forms packs the pieces into a new IPortableInput.DefaultImpl. Every path ends
 * in callMethod(IPortableInput, IAsynCallback), which delegates to the invoker given at
 * construction and returns that invoker's handler.
 */
package com.allavan.common.asyn;

import com.allavan.system.method.IPortableInput;

public class AsynMethodTemplate {

	/**
	 * Set once by the constructor and never reassigned here; every call in this class reaches it
	 * through the last overload.
	 */
	protected IAsynInvoker	_invoker;

	/**
	 * Protected, so code outside the package and subclasses gets instances from a factory such as
	 * AsynMethodTemplateThreadFactory.
	 */
	protected AsynMethodTemplate(IAsynInvoker invoker) {
		this._invoker = invoker;
	}

	public IAsynHandler callMethod(Class targetClass, String methodName, Object[] args) {
		return callMethod(targetClass, methodName, args, IAsynCallback.NullAsynCallback.INSTANCE);
	}

	public IAsynHandler callMethod(Class targetClass, String methodName, Object[] args, IAsynCallback callback) {
		// A null paramTypes leaves the parameter types unset in the input, and resolving the
		// method is then left to the invoker.
		return callMethod(targetClass, methodName, null, args, callback);
	}

	public IAsynHandler callMethod(Class targetClass, String methodName, Class[] paramTypes, Object[] args) {
		return callMethod(targetClass, methodName, paramTypes, args, IAsynCallback.NullAsynCallback.INSTANCE);
	}

	public IAsynHandler callMethod(Class targetClass, String methodName, Class[] paramTypes, Object[] args,
			IAsynCallback callback) {
		// A fresh input is built for each call, so concurrent calls never share an input object.
		IPortableInput in = new IPortableInput.DefaultImpl();
		in.setTargetClass(targetClass);
		in.setMethodName(methodName);
		in.setParamTypes(paramTypes);
		in.setArguments(args);

		return callMethod(in, callback);
	}

	public IAsynHandler callMethod(Object target, String methodName, Object[] args) {
		return callMethod(target, methodName, args, IAsynCallback.NullAsynCallback.INSTANCE);
	}

	public IAsynHandler callMethod(Object target, String methodName, Object[] args, IAsynCallback callback) {
		return callMethod(target, methodName, null, args, callback);
	}

	public IAsynHandler callMethod(Object target, String methodName, Class[] paramTypes, Object[] args) {
		return callMethod(target, methodName, paramTypes, args, IAsynCallback.NullAsynCallback.INSTANCE);
	}

	public IAsynHandler callMethod(Object target, String methodName, Class[] paramTypes, Object[] args,
			IAsynCallback callback) {
		IPortableInput in = new IPortableInput.DefaultImpl();
		// Only the target object is set here, where the Class overload sets the target class
		// instead.
		in.setTarget(target);
		in.setMethodName(methodName);
		in.setParamTypes(paramTypes);
		in.setArguments(args);

		return callMethod(in, callback);
	}

	public IAsynHandler callMethod(String targetClassName, String methodName, Object[] args) {
		return callMethod(targetClassName, methodName, args, IAsynCallback.NullAsynCallback.INSTANCE);
	}

	public IAsynHandler callMethod(String targetClassName, String methodName, Object[] args, IAsynCallback callback) {
		return callMethod(targetClassName, methodName, null, args, callback);
	}

	public IAsynHandler callMethod(String targetClassName, String methodName, Class[] paramTypes, Object[] args) {
		return callMethod(targetClassName, methodName, paramTypes, args, IAsynCallback.NullAsynCallback.INSTANCE);
	}

	public IAsynHandler callMethod(String targetClassName, String methodName, Class[] paramTypes, Object[] args,
			IAsynCallback callback) {
		IPortableInput in = new IPortableInput.DefaultImpl();
		// The class is given only by name here, and no class is loaded at this point.
		in.setTargetClassName(targetClassName);
		in.setMethodName(methodName);
		in.setParamTypes(paramTypes);
		in.setArguments(args);

		return callMethod(in, callback);
	}

	public IAsynHandler callMethod(IPortableInput input) {
		return callMethod(input, IAsynCallback.NullAsynCallback.INSTANCE);
	}

	public IAsynHandler callMethod(IPortableInput input, IAsynCallback callback) {
		// The handler comes straight from the invoker; this class keeps no record of pending
		// calls.
		return _invoker.call(input, callback);
	}
}
