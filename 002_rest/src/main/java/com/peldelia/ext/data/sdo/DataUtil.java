package com.peldelia.ext.data.sdo;

import org.apache.commons.beanutils.ConvertUtils;

/**
 * Conversion of data values.
 */
public class DataUtil {

	/**
	 * Converts a value to the given type with the converters of commons-beanutils.
	 *
	 * @param type the type wanted; null keeps the value.
	 * @param value the value; null gives the converter's default (0 for numbers, null for strings).
	 * @return the converted value, the value itself if it already is of the type or no converter
	 *         knows the type.
	 */
	public static Object toType(Class type, Object value) {
		if (type == null || type.isInstance(value)) {
			return value;
		}
		return ConvertUtils.convert(value, type);
	}
}
