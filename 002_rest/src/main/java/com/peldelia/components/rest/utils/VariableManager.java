/*
 * Stateless static helpers for variable definitions, apart from a primitive-name lookup table
 * filled once at class load. They build Variables from Java classes, turn variables into type
 * strings with a "java:" or "sdo:" prefix (one "xpath:"-keyed map per variable array, or a single
 * Type), and resolve class names, including primitive names. They also decide which defined
 * variable an xpath belongs to by matching on name prefixes. Variable names are assumed non-empty
 * wherever their first character is inspected.
 */
package com.peldelia.components.rest.utils;

import com.peldelia.components.rest.model.IVariable;
import com.peldelia.components.rest.model.Variable;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 变量的管理。
 * 
 */
public class VariableManager {

	/**
	 * 根据提供的变量名和变量的类型创建一个标准的变量。
	 *
	 * @param varName 变量的名称。
	 * @param varType 变量的类型。
	 * @return 返回创建的变量。
	 */
	public static IVariable createIVariable(String varName, Class varType) {
		IVariable var = new Variable();
		// Array classes are never primitive, so int[] gets CATEGORY_ANY, with array set to true
		// and typeClass set to int.
		if(varType.isPrimitive()) {
			var.setCategory(IVariable.CATEGORY_PRIMITIVE);
		}else{
			var.setCategory(IVariable.CATEGORY_ANY);
		}
		// For arrays only the component class is kept and typeName is left unset; array-ness lives
		// in the array flag instead.
		if (varType.isArray()) {
			var.setArray(true);
			var.setTypeClass(varType.getComponentType());
		} else {
			var.setTypeName(varType.getName());
			var.setTypeClass(varType);
		}
		var.setName(varName);
		return var;
	}

	/**
	 * 从接口的变量（服务器端）的信息产生对应的Xpath到类型名的映射。该映射主要用于XML到Java对象的序列化和逆序列化。
	 * 
	 * @param vars 服务器端的变量。
	 * @return 从Xpath到类型名的映射。
	 */
	public static Map<String, String> getTypeMapping(IVariable[] vars) {
		if (vars == null) {
			return new HashMap<String, String>(0);
		}
		Map<String, String> typeMapping = new HashMap<>();
		for (IVariable serverVar : vars) {
			String xpath = serverVar.getName();
			// An empty name makes charAt throw. A name such as "a/b" becomes "/a/b", so every key
			// starts with a slash.
			if (xpath.charAt(0) != '/') {
				xpath = "/" + xpath;
			}
			StringBuffer type = new StringBuffer();
			switch (serverVar.getCategory()) {
			case IVariable.CATEGORY_DATAOBJECT:{
				type.append("sdo:").append(serverVar.getDataObjectType());
				break;
			}
			// Only an interface that is a DataObject is mapped to the instance class read from its
			// TYPE field. Any other class, or a failed lookup, skips the break and falls through
			// into the CATEGORY_PRIMITIVE case below.
			case IVariable.CATEGORY_ANY: {
					Class clz = serverVar.getTypeClass();
					if (clz.isInterface()) {
						Class componentType = clz;
						if (componentType.isArray()) {
							componentType = componentType.getComponentType();
						}
						if (DataObject.class.isAssignableFrom(componentType)) {
							String classType = getClassType(componentType);
							if (classType != null) {
								type.append("java:").append(classType);
								break;
							}
						}
					}
			}
			// 非数据对象接口的情况按普通Java类处理
			case IVariable.CATEGORY_PRIMITIVE: {
					Class clazz = serverVar.getTypeClass();
					// createIVariable already stores the component class for arrays; this branch
					// covers a typeClass that is itself an array class.
					if (clazz.isArray()) {
						type.append("java:").append(clazz.getComponentType().getName());
					} else {
						type.append("java:").append(clazz.getName());
					}
					break;
				}
			// Categories outside the three constants, including the unset default of 0, are
			// rejected.
			default:
				throw new IllegalArgumentException("the type category[" + serverVar.getCategory() + "] cannot process.");
			}
			// Example: name "items", CATEGORY_ANY, typeClass String, array true gives the entry
			// "xpath:/items" to "java:java.lang.String[]".
			if (serverVar.isArray()) {
				type.append("[]");
			}
			typeMapping.put("xpath:" + xpath, type.toString());
		}
		return typeMapping;
	}

	/**
	 * 通过数据对象接口的静态TYPE字段获取其实例类的名称。
	 *
	 * @param componentType 数据对象接口。
	 * @return 实例类的名称，获取失败则返回null。
	 */
	private static String getClassType(Class componentType) {
		try {
			// getDeclaredField looks only at fields declared on the interface itself. A missing
			// field, a failed cast or a null Type all end in the catch and return null, which lets
			// the caller fall back to the plain class name.
			Field typeField = componentType.getDeclaredField("TYPE");
			Type type = (Type) typeField.get(null);
			return type.getInstanceClass().getName();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 基本数据类型的映射。
	 */
	@SuppressWarnings("rawtypes")
    public final static Map<String, Class> primitiveTypeMap = new HashMap<String, Class>();

	static {
		// Class.forName cannot resolve names such as "int", so forName consults this table first.
		primitiveTypeMap.put(double.class.getName(), double.class);
		primitiveTypeMap.put(int.class.getName(), int.class);
		primitiveTypeMap.put(short.class.getName(), short.class);
		primitiveTypeMap.put(char.class.getName(), char.class);
		primitiveTypeMap.put(boolean.class.getName(), boolean.class);
		primitiveTypeMap.put(long.class.getName(), long.class);
		primitiveTypeMap.put(float.class.getName(), float.class);
		primitiveTypeMap.put(byte.class.getName(), byte.class);
	}

	/**
	 * 用 Class.forName(String)从类名获得其类，如果不成功，则尝试用
	 * Thread.currentThread().getContextClassLoader().loadClass(className)加载。
	 *
	 * @param className 类的名字。
	 * @return 如果获得返回其类，否则返回空。
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
    public static Class forName(String className) {
		try {
			Class primitiveType = primitiveTypeMap.get(className);
			if (primitiveType != null) {
				return primitiveType;
			}
			// If this throws, the context class loader is tried next. A null context loader also
			// ends in a caught exception, giving null.
			return Class.forName(className);
		} catch (Exception e) {
		}
		try {
			return Thread.currentThread().getContextClassLoader().loadClass(className);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 判断给定的类型是否是具体类。
	 *
	 * @param clazz 指定的类型。
	 * @return 如果clazz是具体类则返回true。
	 */
	@SuppressWarnings("rawtypes")
    public static boolean isConcreteClass(Class clazz) {
		if (clazz == null) {
			return false;
		}
		// The JVM reports primitive classes as abstract, so without this early return the modifier
		// test would reject them.
		if (clazz.isPrimitive()) {
			return true;
		}
		return !clazz.isInterface() && ((Modifier.ABSTRACT & clazz.getModifiers()) == 0);
	}
	
	/**
	 * 检查指定的xpath是否为定义的参数。
	 * 
	 * @param xpath 指定的xpath。
	 * @param definedParas 已经定的的参数。
	 * @return 如果指定的xpath是定义的参数则返回true。
	 */
	public static boolean isDefinedPara(String xpath, IVariable[] definedParas){
		return getDefinedVariable(xpath, definedParas) != null;
	}
	
	/**
	 * 从已经定义的变量列表中找到指定的xpath所匹配的变量。
	 * 
	 * @param xpath 指定的xpath。
	 * @param definedParas 已经定义的变量列表。
	 * @return 找到的变量，如果没有找到则返回null。
	 */
	public static IVariable getDefinedVariable(String xpath, IVariable[] definedParas){
		if (definedParas == null) {
			return null;
		}
		if (xpath == null || xpath.length() == 0) {
			return null;
		}
		for (int i = 0; i < definedParas.length; i++) {
			String definedName = definedParas[i].getName();
			// Both names are brought to the same leading-slash form before the prefix test; for
			// example xpath "order/id" with defined "/order" compares against "order" and matches.
			// The first match in array order wins, and any xpath that merely starts with the name
			// also matches.
			if (xpath.charAt(0) == '/') {
				if (definedName.charAt(0) != '/') {
					definedName = "/" + definedName;
				}
			} else {
				if (definedName.charAt(0) == '/') {
					definedName = definedName.substring(1);
				}
			}
			if (xpath.startsWith(definedName)) {
				return definedParas[i];
			}
		}
		return null;
	}
	
	/**
	 * 根据指定的变量创建其Type。
	 * 
	 * @param var 指定的变量。
	 * @return 创建的Type对象。
	 */
	public static com.peldelia.ext.data.xpath.Type createType(IVariable var){
		String typeText = "";
		if (var.isDataObject()) {
			// A public static QNAME on the type class takes priority; dataObjectType is used only
			// when it is absent or null.
			if (var.getTypeClass() != null) {
				String qName = getQName(var.getTypeClass());
				if (qName != null) {
					typeText = "sdo:" + qName;
				}
			}
			if (typeText == null || typeText.length() == 0) {
				typeText = "sdo:" + var.getDataObjectType();
			}
		}else{
			// Non-data-object variables must have a typeClass, or this line throws.
			typeText = "java:" + var.getTypeClass().getName();
		}
		if (var.isArray()) {
			typeText += "[]";
		}
		return new com.peldelia.ext.data.xpath.Type(typeText);
	}
	
	/**
	 * 获取指定类型中静态QNAME字段的值。
	 * 
	 * @param clazz 指定的java类型。
	 * @return QNAME字段的值，获取失败则返回null。
	 */
	protected static String getQName(Class clazz) {
		String qName = null;
		try {
			// getField also finds inherited public fields. Any failure, including a non-String
			// value, leaves qName null.
			qName = (String) clazz.getField("QNAME").get(null);
		} catch (Throwable ignore) {
		}
		return qName;
	}
	
}
