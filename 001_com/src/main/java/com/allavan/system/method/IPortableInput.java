/*
 * Describes a method call as serializable data: where to call it (an object, a class or a class
 * name), the method name, optional parameter types, the arguments and named extra properties.
 * DefaultImpl keeps each part in a field and the properties in a map.
 */
package com.allavan.system.method;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 可序列化的方法调用描述：目标（对象、类或类名）、方法名、参数类型、参数以及附加属性。
 */
public interface IPortableInput extends Serializable {

	Object getTarget();

	void setTarget(Object target);

	Class getTargetClass();

	void setTargetClass(Class targetClass);

	String getTargetClassName();

	void setTargetClassName(String targetClassName);

	String getMethodName();

	void setMethodName(String methodName);

	/**
	 * @return 参数类型，为null时按方法名和参数查找方法
	 */
	Class[] getParamTypes();

	void setParamTypes(Class[] paramTypes);

	Object[] getArguments();

	void setArguments(Object[] arguments);

	/**
	 * @param name 属性名
	 * @return 附加属性，没有时为null
	 */
	Object getProperty(String name);

	/**
	 * A plain holder with no checks, so its setters store whatever they get and any of target,
	 * class or class name may stay null.
	 */
	public static class DefaultImpl implements IPortableInput {

		private static final long serialVersionUID = 1L;

		/**
		 * Serializing an instance also serializes the target, the arguments and the property
		 * values, so they must themselves be serializable for that to succeed.
		 */
		private Object target;

		private Class targetClass;

		private String targetClassName;

		private String methodName;

		private Class[] paramTypes;

		private Object[] arguments;

		/**
		 * Properties are added only through setProperty, which the interface lacks; a missing name
		 * gives null, and setting a name again replaces its value.
		 */
		private Map<String, Object> properties = new HashMap<String, Object>();

		public Object getTarget() {
			return target;
		}

		public void setTarget(Object target) {
			this.target = target;
		}

		public Class getTargetClass() {
			return targetClass;
		}

		public void setTargetClass(Class targetClass) {
			this.targetClass = targetClass;
		}

		public String getTargetClassName() {
			return targetClassName;
		}

		public void setTargetClassName(String targetClassName) {
			this.targetClassName = targetClassName;
		}

		public String getMethodName() {
			return methodName;
		}

		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}

		public Class[] getParamTypes() {
			return paramTypes;
		}

		public void setParamTypes(Class[] paramTypes) {
			this.paramTypes = paramTypes;
		}

		public Object[] getArguments() {
			return arguments;
		}

		public void setArguments(Object[] arguments) {
			this.arguments = arguments;
		}

		public Object getProperty(String name) {
			return properties.get(name);
		}

		public void setProperty(String name, Object value) {
			properties.put(name, value);
		}
	}
}
