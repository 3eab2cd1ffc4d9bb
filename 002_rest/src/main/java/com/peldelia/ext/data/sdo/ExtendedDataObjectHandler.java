package com.peldelia.ext.data.sdo;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Shows a data object of the SDO implementation as an {@link ExtendedDataObject}: calls go to the
 * wrapped object, wrapped arguments are unwrapped first and data objects that come back are
 * wrapped.
 */
public class ExtendedDataObjectHandler implements InvocationHandler, Serializable {

	private static final long serialVersionUID = 1L;

	private final DataObject target;

	private ExtendedDataObjectHandler(DataObject target) {
		this.target = target;
	}

	/**
	 * @param dataObject a data object, or null.
	 * @return the data object as an ExtendedDataObject, itself if it is one already.
	 */
	public static ExtendedDataObject wrap(DataObject dataObject) {
		if (dataObject == null || dataObject instanceof ExtendedDataObject) {
			return (ExtendedDataObject) dataObject;
		}
		return (ExtendedDataObject) Proxy.newProxyInstance(ExtendedDataObject.class.getClassLoader(),
				new Class[]{ExtendedDataObject.class}, new ExtendedDataObjectHandler(dataObject));
	}

	/**
	 * @param value any value.
	 * @return the data object inside a wrapped one, else the value itself.
	 */
	public static Object unwrap(Object value) {
		if (value != null && Proxy.isProxyClass(value.getClass())
				&& Proxy.getInvocationHandler(value) instanceof ExtendedDataObjectHandler) {
			return ((ExtendedDataObjectHandler) Proxy.getInvocationHandler(value)).target;
		}
		return value;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				args[i] = unwrap(args[i]);
			}
		}
		Object result;
		try {
			result = method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		return result instanceof DataObject ? wrap((DataObject) result) : result;
	}
}
