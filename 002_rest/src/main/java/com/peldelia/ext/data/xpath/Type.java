package com.peldelia.ext.data.xpath;

import javax.xml.namespace.QName;

import org.apache.commons.lang.ClassUtils;

/**
 * The type of a value at an XPath, written as text: <code>java:</code> and a class name
 * (<code>java:int</code>, <code>java:com.x.Order</code>) or <code>sdo:</code> and the name of an
 * SDO type (<code>sdo:{uri}Name</code>, or <code>sdo:Name</code> when the type has no URI). A
 * <code>[]</code> suffix makes it a collection of such values.
 */
public class Type {
	public static final String JAVA_PREFIX = "java:";
	public static final String SDO_PREFIX = "sdo:";
	public static final String ARRAY_SUFFIX = "[]";

	private final String text;
	private final boolean array;
	private final boolean dataObject;
	private final String name;

	public Type(String text) {
		this.text = text;
		array = text.endsWith(ARRAY_SUFFIX);
		String elementText = array ? text.substring(0, text.length() - ARRAY_SUFFIX.length()) : text;
		dataObject = elementText.startsWith(SDO_PREFIX);
		name = elementText.substring(elementText.indexOf(':') + 1);
	}

	/**
	 * @return true for a collection (a <code>[]</code> suffix).
	 */
	public boolean isArray() {
		return array;
	}

	/**
	 * @return true for an SDO type.
	 */
	public boolean isDataObject() {
		return dataObject;
	}

	/**
	 * @return the type of one element: this type without its <code>[]</code> suffix.
	 */
	public Type getElementType() {
		return array ? new Type(text.substring(0, text.length() - ARRAY_SUFFIX.length())) : this;
	}

	/**
	 * @return the Java class of this type (an array class for a collection of Java values).
	 * @throws ClassNotFoundException when the class is not found.
	 */
	public Class getJavaClass() throws ClassNotFoundException {
		return ClassUtils.getClass(array ? name + ARRAY_SUFFIX : name);
	}

	/**
	 * @return the qualified name of an SDO type.
	 */
	public QName getQName() {
		return QName.valueOf(name);
	}

	public String toString() {
		return text;
	}
}
