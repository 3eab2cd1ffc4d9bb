/*
 * Reads the request body as UTF-8 JSON and flattens it into XPath-keyed parameters for the base
 * class. A stack of paths guides the walk: object members extend the path with "/name", and array
 * elements with "[n]" counted from one. Each scalar or null leaf goes to setValue under the path
 * on top. Empty objects and arrays leave no leaf, so their paths are recorded. afterBuild then
 * creates the matching empty objects and collections once build has written the values, and
 * instantiates server variables still unset.
 */
package com.peldelia.components.rest.json.handler;

import com.peldelia.components.rest.model.IVariable;
import com.peldelia.components.rest.utils.VariableManager;
import com.peldelia.ext.data.sdo.ExtendedDataObject;
import com.peldelia.ext.data.xpath.ObjectCreatorHelper;
import com.thoughtworks.xstream.core.util.FastStack;

import commonj.sdo.DataObject;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.json.JSONTokener;
import org.jboss.resteasy.spi.HttpRequest;

/**
 * <b>功能：解析请求流，以JSON形式进行解析<br>
 */
public class JSONParameterSet extends AbstractParameterSet {
	private Logger logger = Logger.getLogger(JSONParameterSet.class);
	
	/**
	 * 以UTF-8读取请求体并按JSON解析
	 */
	@Override
	public void acceptRequest(HttpRequest request) {
		super.acceptRequest(request);
		
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream is = request.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			// readLine drops the line breaks, and the joined text is parsed as one document.
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			processJSONString(buffer.toString());
		} catch (Exception e) {
			logger.error(e.getMessage());
			// A body that cannot be read or parsed fails the request instead of leaving parameters unset
			throw new IllegalArgumentException("Cannot read the JSON request body", e);
		}
	}
	
	/**
	 * The top is the key for the next leaf. An empty stack means the top level, where member names
	 * get no leading slash.
	 */
	private FastStack stack = new FastStack(10);
	
	public void processJSONString(String json) throws JSONException {
		if (json == null || json.length() == 0) {
			return;
		}
		JSONTokener tokener = new JSONTokener(json);
		while (tokener.more()) {
			Object value = tokener.nextValue();
			processJSON(value);
		}
	}
	
	public void processJSON(Object value) throws JSONException {
		if (JSONObject.NULL == value) {
			String key = stack.peek().toString();
			setValue(key, null);
		} else if (value instanceof JSONObject) {
			processJSONObject((JSONObject)value);
		} else if (value instanceof JSONArray) {
			processJSONArray((JSONArray)value);
		} else {
			// Numbers and booleans are stored as text; {"a":{"b":3}} gives key "a/b" with value
			// "3".
			String key = stack.peek().toString();
			String text = value.toString();
			setValue(key, text);
		}
	}
	
	/**
	 * <b>功能：存储JSONObject类型所对应的value为空的XPath。
	 */
	private List<String> emptyObjectPathes = new ArrayList<String>();
	private List<String> emptyCollectionPathes = new ArrayList<String>();
	
	private void processJSONObject(JSONObject jsonObject) throws JSONException {
		JSONArray names = jsonObject.names();
		if (names == null) {
			// An empty object at the top level has no path and is not recorded.
			if (stack.peek() != null) {
				emptyObjectPathes.add(stack.peek().toString());
			}
			return;
		}
		for (int i = 0; i < names.length(); i++) {
			String name = names.get(i).toString();
			// Example: inside "order", member "id" pushes "order/id", and the pop afterwards
			// restores "order".
			stack.push((stack.peek() == null ? "" : stack.peek() + "/") + name);
			processJSON(jsonObject.get(name));
			stack.pop();
		}
	}
	
	private void processJSONArray(JSONArray jsonArray) throws JSONException {
		int length = jsonArray.length();
		String key = stack.peek().toString();
		if (length == 0) {
			emptyCollectionPathes.add(key);
		}
		for (int i = 0; i < length; i++) {
			stack.push(key + "[" + (i + 1) + "]");
			processJSON(jsonArray.get(i));
			stack.pop();
		}
	}
	
	/**
	 * 当XPath的值为JSONObject对象而JSONObject对象的名为空时，
	 * 用XPathLocatorManager#set为其设置空的数据对象；空数组对应的集合也会被创建。
	 * @param vars
	 */
	@Override
	public void afterBuild(IVariable[] vars) {
		Map<String, IVariable> serverVarMap = new HashMap<String, IVariable>();
		for (IVariable serverVar : vars) {
			serverVarMap.put(serverVar.getName(), serverVar);
		}

		for (String xpath : emptyObjectPathes) {
			// 当最后字符为右中括号时，说明为json对象型数组
			String parentXPath = null;
			boolean isCollection = false;
			// A trailing "]" means an empty object inside an array, such as "order/items[2]".
			if (xpath.charAt(xpath.length() - 1) == ']') {
				isCollection = true;
			}
			int index = xpath.lastIndexOf('/');
			if (index == -1) {
				try {
					xpathLocatorManager.set(xpath, ObjectCreatorHelper
							.createObject(VariableManager.createType(serverVarMap.get(xpath)), null));
				} catch (Exception e) {
					logger.error("error create empty object!", e);
				}
				continue;
			}
			parentXPath = xpath.substring(0, index);

			Object parentValue = xpathLocatorManager.get(parentXPath);
			// An empty object whose parent was never created is ignored.
			if (parentValue == null) {
				continue;
			}
			String propertyName = xpath.substring(index + 1);
			// 为集合元素时，去掉下标得到属性名
			if (isCollection) {
				// Example: "items[2]" gives property "items".
				propertyName = propertyName.substring(0, propertyName.lastIndexOf("["));
			}

			if (parentValue instanceof DataObject) {
				((ExtendedDataObject) parentValue).createDataObject(propertyName);
				continue;
			}

			try {
				if (isCollection) {
					// Inside a collection of a bean parent, the empty object becomes a map at the
					// indexed path.
					xpathLocatorManager.set(xpath, new HashMap<Object, Object>());
					continue;
				}
				PropertyDescriptor desc = PropertyUtils.getPropertyDescriptor(parentValue, propertyName);
				Class valueClass = desc.getPropertyType();
				// A concrete declared property type gets a new instance from its no-argument
				// constructor; any other type gets a HashMap.
				if (VariableManager.isConcreteClass(valueClass)) {
					BeanUtils.setProperty(parentValue, propertyName, valueClass.newInstance());
				} else {
					BeanUtils.setProperty(parentValue, propertyName, new HashMap<Object, Object>());
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		// Writing index 1 and removing it again has the locator build the container for the empty
		// array, with no element left in it.
		for (String xpath : emptyCollectionPathes) {
			xpathLocatorManager.set(xpath + "[1]", null);
			xpathLocatorManager.deleteObject(xpath + "[1]");
		}
		
		// Runs last, so only variables still missing after the empty-object handling are
		// instantiated.
		instanceServerVars(vars);
	}
}
