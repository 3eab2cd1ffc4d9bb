package com.allavan.data.xpath;

import com.peldelia.ext.data.sdo.DataUtil;
import com.peldelia.ext.data.sdo.ExtendedDataObjectHandler;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.List;

import org.apache.commons.jxpath.DynamicPropertyHandler;

/**
 * Lets JXPath step through the properties of SDO data objects; values set are converted to the
 * type of a data-type property.
 */
public class DataObjectPropertyHandler implements DynamicPropertyHandler {

	public String[] getPropertyNames(Object object) {
		List properties = ((DataObject) object).getInstanceProperties();
		String[] names = new String[properties.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Property) properties.get(i)).getName();
		}
		return names;
	}

	public Object getProperty(Object object, String propertyName) {
		DataObject dataObject = (DataObject) object;
		Property property = dataObject.getInstanceProperty(propertyName);
		return property == null ? null : dataObject.get(property);
	}

	public void setProperty(Object object, String propertyName, Object value) {
		DataObject dataObject = (DataObject) object;
		Property property = dataObject.getInstanceProperty(propertyName);
		if (property != null && property.isMany() && value == dataObject.get(property)) {
			// its own list, grown in place: setting it back would empty it
			return;
		}
		if (property != null && property.getType().isDataType() && !property.isMany()) {
			value = DataUtil.toType(property.getType().getInstanceClass(), value);
		}
		dataObject.set(propertyName, ExtendedDataObjectHandler.unwrap(value));
	}
}
