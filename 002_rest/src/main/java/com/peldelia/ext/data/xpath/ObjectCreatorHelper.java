package com.peldelia.ext.data.xpath;

import com.peldelia.ext.data.sdo.ExtendedDataObjectHandler;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.impl.HelperProvider;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Creates new, empty values of a {@link Type}.
 */
public class ObjectCreatorHelper {

	/**
	 * Creates a new value of the type: an instance of a class; the zero value of a primitive; a
	 * plain implementation of <code>List</code>, <code>Collection</code>, <code>Set</code> or
	 * <code>Map</code>; an empty array for a collection of Java values and an empty list for one of
	 * data objects; an {@link com.peldelia.ext.data.sdo.ExtendedDataObject} for an SDO type.
	 *
	 * @param type the type.
	 * @param context the SDO <code>HelperContext</code> whose data factory creates SDO types;
	 *        null for the default context.
	 * @return the new value.
	 * @throws Exception when the type cannot be found or instantiated.
	 */
	public static Object createObject(Type type, Object context) throws Exception {
		if (type.isArray() && type.isDataObject()) {
			return new ArrayList<Object>();
		}
		if (type.isDataObject()) {
			HelperContext helperContext = context == null ? HelperProvider.getDefaultContext() : (HelperContext) context;
			QName qName = type.getQName();
			DataObject dataObject = helperContext.getDataFactory().create(qName.getNamespaceURI(), qName.getLocalPart());
			return ExtendedDataObjectHandler.wrap(dataObject);
		}
		Class clazz = type.getJavaClass();
		if (clazz.isArray()) {
			return Array.newInstance(clazz.getComponentType(), 0);
		}
		if (clazz.isPrimitive()) {
			return Array.get(Array.newInstance(clazz, 1), 0);
		}
		if (clazz.isAssignableFrom(ArrayList.class) && Collection.class.isAssignableFrom(clazz)) {
			return new ArrayList<Object>();
		}
		if (clazz.isAssignableFrom(HashSet.class) && Set.class.isAssignableFrom(clazz)) {
			return new HashSet<Object>();
		}
		if (clazz.isAssignableFrom(HashMap.class) && Map.class.isAssignableFrom(clazz)) {
			return new HashMap<Object, Object>();
		}
		return clazz.newInstance();
	}
}
