package com.allavan.data.xpath;

import com.peldelia.ext.data.sdo.DataUtil;
import com.peldelia.ext.data.sdo.ExtendedDataObjectHandler;
import com.peldelia.ext.data.xpath.ObjectCreatorHelper;
import com.peldelia.ext.data.xpath.Type;

import commonj.sdo.DataObject;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.jxpath.AbstractFactory;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathIntrospector;
import org.apache.commons.jxpath.Pointer;
import org.apache.commons.jxpath.ri.model.NodePointer;
import org.apache.commons.jxpath.ri.model.beans.BeanPropertyPointer;
import org.apache.commons.jxpath.ri.model.beans.PropertyPointer;
import org.apache.commons.jxpath.util.ValueUtils;
import org.apache.commons.lang.ClassUtils;

/**
 * Reads and writes values at XPaths below a root map, through maps, beans, lists, arrays and SDO
 * data objects (JXPath does the work). A missing step is created, when asked, of the type that the
 * type mappings give its XPath (<code>"xpath:/order" -&gt; "java:com.x.Order"</code>, see
 * {@link Type}), else of the property's own type, else as a map (a list where an index is set).
 */
public class XPathLocator {

	private static final String XPATH_PREFIX = "xpath:";

	static {
		JXPathIntrospector.registerDynamicClass(DataObject.class, DataObjectPropertyHandler.class);
	}

	private Map<String, String> typeMappings = new HashMap<String, String>();

	/**
	 * @return a new locator without type mappings.
	 */
	public static XPathLocator getInstance() {
		return new XPathLocator();
	}

	/**
	 * @param typeMappings "xpath:" and an XPath from the root to the type of the value there.
	 */
	public void setTypeMappings(Map<String, String> typeMappings) {
		this.typeMappings = typeMappings;
	}

	/**
	 * @return the value at the XPath, null where nothing is.
	 */
	public Object getValue(Map root, String xpath) {
		Object value = newContext(root, null).getPointer(xpath).getValue();
		return value instanceof DataObject ? ExtendedDataObjectHandler.wrap((DataObject) value) : value;
	}

	/**
	 * Sets the value at the XPath, converted to the type mapped to it.
	 *
	 * @param create true to create the missing steps of the XPath and grow collections.
	 */
	public void setValue(Map root, String xpath, Object value, boolean create) {
		String path = xpath.startsWith("/") ? xpath : "/" + xpath;
		Type type = getType(path);
		try {
			if (value != null && type != null && !type.isArray() && !type.isDataObject()) {
				value = DataUtil.toType(type.getJavaClass(), value);
			}
			if (!create) {
				newContext(root, null).setValue(path, value);
				return;
			}
			JXPathContext context = newContext(root, new TypedFactory());
			// JXPath grows a collection with nulls and asks no factory for the elements of a
			// map's collection, so the elements on the way are made here
			for (int end = path.indexOf("]/"); end != -1; end = path.indexOf("]/", end + 1)) {
				String elementPath = path.substring(0, end + 1);
				if (context.getValue(elementPath) == null) {
					int open = elementPath.lastIndexOf('['), slash = elementPath.lastIndexOf('/', open);
					Object owner = slash == 0 ? root : context.createPath(elementPath.substring(0, slash)).getValue();
					if (owner instanceof DataObject) {
						// SDO refuses the null elements that JXPath grows a list with: it adds the contained objects
						String name = elementPath.substring(slash + 1, open);
						for (int size = ((DataObject) owner).getList(name).size(); size < Integer.parseInt(
								elementPath.substring(open + 1, end)); size++) {
							((DataObject) owner).createDataObject(name);
						}
						continue;
					}
					context.createPath(elementPath);
					Object collection = context.getValue(elementPath.substring(0, open));
					Class elementType = collection.getClass().isArray() ? collection.getClass().getComponentType() : null;
					context.setValue(elementPath, newObject(getType(elementPath), elementType));
				}
			}
			context.createPathAndSetValue(path, value);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot set " + xpath, e);
		}
	}

	/**
	 * Removes the value at the XPath; an element of a collection is taken out of it.
	 */
	public void deleteValue(Map root, String xpath) {
		newContext(root, null).removePath(xpath);
	}

	private static JXPathContext newContext(Map root, AbstractFactory factory) {
		JXPathContext context = JXPathContext.newContext(root);
		context.setLenient(true);
		context.setFactory(factory);
		return context;
	}

	/**
	 * The mapped type of an XPath; an element <code>a[n]</code> without a mapping of its own takes
	 * the element type of <code>a</code>'s mapped <code>[]</code> type.
	 */
	private Type getType(String xpath) {
		String text = typeMappings.get(XPATH_PREFIX + xpath);
		if (text == null && xpath.endsWith("]")) {
			Type collectionType = getType(xpath.substring(0, xpath.lastIndexOf('[')));
			return collectionType != null && collectionType.isArray() ? collectionType.getElementType() : null;
		}
		return text == null ? null : new Type(text);
	}

	/**
	 * @return the XPath of a property pointer from the root, with its index if it has one.
	 */
	private static String getPath(NodePointer pointer) {
		if (pointer == null) {
			return "";
		}
		String path = getPath(pointer.getImmediateParentPointer());
		if (pointer instanceof PropertyPointer) {
			path += "/" + ((PropertyPointer) pointer).getPropertyName();
			if (pointer.getIndex() != NodePointer.WHOLE_COLLECTION) {
				path += "[" + (pointer.getIndex() + 1) + "]";
			}
		}
		return path;
	}

	/**
	 * A new object of the mapped type if the declared type can hold it, else of the declared type,
	 * else a map. A mapped Java class that the declared type cannot hold is not instantiated.
	 */
	private static Object newObject(Type type, Class declaredType) throws Exception {
		boolean fits = type != null && (declaredType == null || type.isDataObject()
				|| ClassUtils.isAssignable(type.getJavaClass(), declaredType, true));
		Object object = fits ? ObjectCreatorHelper.createObject(type, null) : null;
		if (declaredType != null && !declaredType.isInstance(ExtendedDataObjectHandler.unwrap(object))) {
			object = ObjectCreatorHelper.createObject(new Type(Type.JAVA_PREFIX + declaredType.getName()), null);
		}
		return object == null ? new HashMap<Object, Object>() : object;
	}

	/**
	 * Creates a missing object on an XPath, or the collection that an element on it needs.
	 */
	private class TypedFactory extends AbstractFactory {

		public boolean createObject(JXPathContext context, Pointer pointer, Object parent, String name, int index) {
			PropertyPointer property = (PropertyPointer) pointer;
			String path = getPath(property);
			try {
				if (parent instanceof DataObject) {
					// SDO creates a contained data object of the property's type, or of the mapped one
					Type type = getType(path);
					if (type != null && type.isDataObject()) {
						((DataObject) parent).createDataObject(name, type.getQName().getNamespaceURI(),
								type.getQName().getLocalPart());
					} else {
						((DataObject) parent).createDataObject(name);
					}
					return true;
				}
				Class declaredType = null;
				if (property instanceof BeanPropertyPointer) {
					PropertyDescriptor descriptor = PropertyUtils.getPropertyDescriptor(parent, name);
					declaredType = descriptor == null ? null : descriptor.getPropertyType();
				}
				if (property.getIndex() == NodePointer.WHOLE_COLLECTION) {
					property.setValue(newObject(getType(path), declaredType));
					return true;
				}
				Object collection = property.getBaseValue();
				if (collection == null) {
					Type type = getType(path.substring(0, path.lastIndexOf('[')));
					// a collection without a mapped or declared type, such as a JSON array in a map, is a list
					collection = type == null && declaredType == null ? new ArrayList<Object>() : newObject(type, declaredType);
				}
				if (ValueUtils.getLength(collection) <= property.getIndex()) {
					collection = ValueUtils.expandCollection(collection, property.getIndex() + 1);
				}
				NodePointer wholeCollection = (NodePointer) property.clone();
				wholeCollection.setIndex(NodePointer.WHOLE_COLLECTION);
				wholeCollection.setValue(collection);
				return true;
			} catch (Exception e) {
				throw new IllegalArgumentException("cannot create " + path, e);
			}
		}
	}
}
