/*
 * Collects request parameters keyed by XPath and writes them into an XPathLocatorManager according
 * to the server's variable definitions. setValue sends keys ending in "__type" to customVars as
 * client-declared types, and all other pairs to values. build drops client types the server
 * already fixes, merges both type mappings into the locator, renumbers the keys through
 * XPathSorter and sets each value, with beforeBuild and afterBuild called around the writes.
 * acceptRequest must run first, because it creates the locator that build and getServerVarObject
 * use.
 */
package com.peldelia.components.rest.json.handler;

import com.peldelia.components.rest.model.IVariable;
import com.peldelia.components.rest.model.Variable;
import com.peldelia.components.rest.utils.VariableManager;
import com.peldelia.ext.data.xpath.ObjectCreatorHelper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.resteasy.spi.HttpRequest;

public abstract class AbstractParameterSet implements IParameterSet {
	/** 客户类型标识 */
	public static final String customType = "__type";
	/** 解析Request解析后存储的请求参数 */
	protected Map<String, Object> values = new HashMap<String, Object>();
	/** 存储客户端定义的类型 */
	private List<IVariable> customVars = new ArrayList<IVariable>();
	/** XPath与对象在内存中的定位器 */
	protected XPathLocatorManager xpathLocatorManager = null;

	/* (非 Javadoc)
	 * <p>Title: acceptRequest</p>
	 * @param request
	 * @see com.peldelia.components.rest.json.handler.IParameterSet#acceptRequest(org.jboss.resteasy.spi.HttpRequest)
	 */
	public void acceptRequest(HttpRequest request) {
		// Each request gets its own manager, because getInstance builds a new one on every call.
		xpathLocatorManager = XPathLocatorManager.getInstance();
	}
	
	/**
	 * 设置Request解析后存储的请求参数，以"__type"结尾的key作为客户端自定义类型
	 * @param key
	 * @param value
	 */
	public void setValue(String key, Object value) {
		if (key == null) {
			return;
		}
		
		// Example: key "order/__type" with value "sdo:Order" declares the type of "order"; that
		// pair is not stored in values.
		if (key.endsWith(customType)) {
			IVariable var = createIVariable(key, String.valueOf(value));
			customVars.add(var);
		} else {
			values.put(key, value);
		}
	}
	
	/**
	 * 构造IVariable，其中key参数表示该变量的XPath，varType参数表示变量类型
	 * @param key
	 * @param varType
	 * @return
	 */
	private static IVariable createIVariable(String key, String varType) {
		IVariable var = new Variable();
		String name = key.replace("/" + customType, "");
		var.setName(name);
		
		String varName = varType;
		if (varName.endsWith("[]")) {
			var.setArray(true);
			varName = varName.replace("[]", "");
		}
		// The "sdo:" prefix marks a data object. Any other text is a Java class name, where
		// "java:" is stripped only for the class lookup and setTypeName keeps it. So
		// "java:java.lang.String[]" gives an array variable of java.lang.String.
		if (varName.startsWith("sdo:")) {
			String sdoName = varName.replace("sdo:", "");
			var.setDataObjectType(sdoName);
			// 数据对象类别
			var.setCategory(IVariable.CATEGORY_DATAOBJECT);
		} else {
			String javaName = varName.replace("java:", "");
			// Java对象类别
			var.setCategory(IVariable.CATEGORY_ANY);
			var.setTypeName(varName);
			Class clz = VariableManager.forName(javaName);
			var.setTypeClass(clz);
		}
		return var;
	}
	
	/**
	 * 参数值设置完毕后调用，默认不做处理
	 * @param vars
	 */
	public void afterBuild(IVariable[] vars) {
	}
	
	/**
	 * 参数值设置前调用，默认不做处理
	 * @param vars
	 */
	public void beforeBuild(IVariable[] vars) {
	}
	
	/**
	 * 根据XPath，定位Server端专用的对象，例如commonj.sdo.DataObject等。
	 * @param name
	 * @return
	 */
	public Object getServerVarObject(String name) {
		return xpathLocatorManager.get(name);
	}
	
	/* (非 Javadoc)
	 * <p>Title: build</p>
	 * @param vars
	 * @see com.peldelia.components.rest.json.handler.IParameterSet#build(com.peldelia.components.rest.model.IVariable[])
	 */
	public void build(IVariable[] vars) {
		// 获取服务端结构的类型映射表
		Map<String, String> serverTypeMapping = VariableManager.getTypeMapping(vars);		
		
		// 校验客户端自定义的IVariable列表，如果服务端未定义或与服务端一致，则将其从customVars列表中移除；
		// 参数自身的Java类型须能赋给服务端声明的类型（数组类型可赋给集合）
		for (int i = 0; i < customVars.size(); i++) {
			IVariable var = customVars.get(i);
			String name = var.getName();
			IVariable serverVar = VariableManager.getDefinedVariable(name, vars);
			// A client type is kept when the definition found has a different name, or when the
			// server type is neither a data object nor concrete and the client type fits it.
			// Otherwise it is dropped or rejected.
			if (serverVar != null) {
				Class typeClass = serverVar.getTypeClass();
				if (name.equals(serverVar.getName()) && 
						(serverVar.isDataObject() || VariableManager.isConcreteClass(typeClass))) {
					// Stepping i back keeps the element that shifted into slot i from being
					// skipped.
					customVars.remove(i);
					i--;
				} else if (name.equals(serverVar.getName()) && var.getTypeClass() != null
						&& !typeClass.isAssignableFrom(var.getTypeClass())
						&& !(var.isArray() && Collection.class.isAssignableFrom(typeClass))) {
					// An array client type is accepted for a Collection-typed server variable,
					// even though the array class itself is not assignable to it.
					throw new IllegalArgumentException("The client type " + var.getTypeName() + " is not a " + typeClass.getName());
				}
			} else {
				customVars.remove(i);
				i--;
			}
		}
		
		Map<String, String> customerTypeMapping = VariableManager.getTypeMapping(
				customVars.toArray(new IVariable[customVars.size()]));
		
		// Client mappings go in last, so they override the server's mapping for the same XPath.
		Map<String, String> typeMapping = new HashMap<String, String>(serverTypeMapping);
		typeMapping.putAll(customerTypeMapping);
		xpathLocatorManager.setTypeMappings(typeMapping);
		
		// Keyed by exact name, with client types replacing server ones. So only keys equal to a
		// variable name get the array handling below, and nested keys are set directly.
		Map<String, IVariable> varsMap = new HashMap<String, IVariable>();
		if (vars != null) {
			for (IVariable var : vars) {
				String name = var.getName();
				varsMap.put(name, var);
			}
		}
		for (IVariable var : customVars) {
			String name = var.getName();
			varsMap.put(name, var);
		}
		
		beforeBuild(vars);
		
		XPathSorter xpathSorter = new XPathSorter();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			// Keys outside the defined parameters stay in values but are never written to the
			// locator.
			if (VariableManager.isDefinedPara(entry.getKey(), vars)) {
				xpathSorter.addXPath(entry.getKey());
			}
		}
		Map<String, String> fixedMap = xpathSorter.sort();
		
		for (Map.Entry<String, String> entry : fixedMap.entrySet()) {
			String key = entry.getKey();
			String fixedKey = entry.getValue();
			Object value = values.get(key);
			try {
				// Null and the empty string both clear the target.
				if (value == null || "".equals(value)) {
					xpathLocatorManager.set(fixedKey, null);
				} else {
					IVariable var = varsMap.get(key);
					// 该XPath没有对应的变量定义，直接设置值
					if (var == null) {
						xpathLocatorManager.set(fixedKey, value);
						continue;
					}
					// IVariable为数组类型
					if (var.isArray()) {
						// 参数值为数组类型，将其拆分将其放入对应的XPathLocatorManager的对应XPath中
						if (value.getClass().isArray()) {
							// Example: {"a","b"} at "/items" goes to "/items[1]" and "/items[2]".
							int length = Array.getLength(value);
							for (int i = 0; i < length; i++) {
								xpathLocatorManager.set(fixedKey + "[" + (i + 1) + "]", Array.get(value, i));
							}
						} else {
							// 参数值为普通类型，将其作为数组的第一个元素放入XPathLocatorManager中
							xpathLocatorManager.set(fixedKey + "[1]", value);
						}
						// Below, a non-array variable given an array keeps only its first element.
						// An empty array fails and is rethrown with the key.
						continue;
					} 
					// IVariable为普通类型或POJO类型时
					if (value.getClass().isArray()) {
						// 参数值为数组类型，取出第一个值放入XPathLocatorManager中
						xpathLocatorManager.set(fixedKey, Array.get(value, 0));
					} else {
						xpathLocatorManager.set(fixedKey, value);
					}
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot set the value of " + key, e);
			}
		}
		
		afterBuild(vars);
	}
	
	/**
	 * 实例化服务端变量中尚未赋值的对象
	 * @param vars
	 */
	protected void instanceServerVars(IVariable[] vars) {
		// Gives each server variable that is still null after build a new instance. It uses the
		// client type of the same name when one exists.
		IVariable[] custVars = getCustomVars();
		Map<String, IVariable> custVarMap = new HashMap<String, IVariable>();
		for (IVariable custVar : custVars) {
			custVarMap.put(custVar.getName(), custVar);
		}
		for (IVariable serverVar : vars) {
			if (xpathLocatorManager.get(serverVar.getName()) == null) {
				IVariable custVar = custVarMap.get(serverVar.getName());
				Object result = null;

				try {
					if (custVar != null) {
						result = ObjectCreatorHelper.createObject(VariableManager.createType(custVar), null);
					} else {
						result = ObjectCreatorHelper.createObject(VariableManager.createType(serverVar), null);
					}
					
					xpathLocatorManager.set(serverVar.getName(), result);
				} catch (Exception e) {
				}
			}
			
		}
	}
	
	/**
	 * 获取Request解析后存储的请求参数
	 * @param key
	 * @return
	 */
	public Object getValue(String key) {
		return values.get(key);
	}
	
	/**
	 * 获取Request解析后存储的请求字符串类型的参数
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// A String array yields its first element, or null when the array is empty. An absent or
		// null key yields an empty string.
		Object obj = values.get(key);
		if (obj instanceof String) {
			return (String) obj;
		} 
		if (obj instanceof String[]) {
			String[] sa = (String[]) obj;
			if (sa.length > 0) {
				return sa[0];
			} else {
				return null;
			}
		}
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 获取客户端自定义类型
	 * @return
	 */
	public IVariable[] getCustomVars() {
		return customVars.toArray(new IVariable[0]);
	}
}
