/*
 * Mutable, serializable description of one variable: its name, Java type (as a class and as a
 * name), data-object type, array flag, a category code and a history-location code. The query
 * methods do not store flags of their own; they compare the stored integer codes against the
 * IVariable constants, so what they report always follows the last setCategory or
 * setHistoryLocation call.
 */
package com.peldelia.components.rest.model;

import java.io.Serializable;

/**
 * 
 * 变量的实现类。
 */
public class Variable implements IVariable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String typeName;

	private Class typeClass;
	
	private String dataObjectType;

	/**
	 * Holds one of the CATEGORY_ codes. The default of 0 matches none of them, so isPrimitive and
	 * isDataObject both return false until setCategory is called.
	 */
	private int category;

	private boolean array;

	/**
	 * Defaults to 0, which equals NO_HISTORY, so a new variable is stored nowhere.
	 */
	private int historyLocation;

	/**
	 * @see com.peldelia.components.rest.model.IVariable#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#setName(java.lang.String)
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取变量的存储位置代码。
	 *
	 * @return 变量的存储位置代码。
	 */
	public int getHistoryLocation() {
		return historyLocation;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#setHistoryLocation(int)
	 */
	public void setHistoryLocation(int historyLocation) {
		this.historyLocation = historyLocation;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#isSaveOnClient()
	 */
	public boolean isSaveOnClient() {
		// Only one code is stored, so at most one of isSaveOnClient and isSaveOnServer can be true
		// at a time.
		return historyLocation == HISTORY_ON_CLIENT;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#isSaveOnServer()
	 */
	public boolean isSaveOnServer() {
		return historyLocation == HISTORY_ON_SERVER;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#setHistoryLocation(java.lang.String)
	 */
	public void setHistoryLocation(String historyLocation) {
		// "never" must match exactly, while "client" and "server" ignore case; for example
		// "Server" gives HISTORY_ON_SERVER. Null, "Never" and any unknown text all fall through to
		// the else branch, so they still end as NO_HISTORY.
		if ("never".equals(historyLocation)) {
			this.historyLocation = NO_HISTORY;
		} else if ("client".equalsIgnoreCase(historyLocation)) {
			this.historyLocation = HISTORY_ON_CLIENT;
		} else if ("server".equalsIgnoreCase(historyLocation)) {
			this.historyLocation = HISTORY_ON_SERVER;
		} else {
			this.historyLocation = NO_HISTORY;
		}
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#getTypeClass()
	 */
	public Class getTypeClass() {
		return typeClass;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#setTypeClass(java.lang.Class)
	 */
	public void setTypeClass(Class typeClass) {
		this.typeClass = typeClass;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#getTypeName()
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#setTypeName(java.lang.String)
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#isArray()
	 */
	public boolean isArray() {
		return array;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#setArray(boolean)
	 */
	public void setArray(boolean array) {
		this.array = array;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#isPrimitive()
	 */
	public boolean isPrimitive() {
		// Based only on the category code, not on typeClass, so a variable whose class is
		// primitive still reports false unless its category was set to CATEGORY_PRIMITIVE.
		return this.category == CATEGORY_PRIMITIVE;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#isDataObject()
	 */
	public boolean isDataObject() {
		return category == CATEGORY_DATAOBJECT;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#setCategory(int)
	 */
	public void setCategory(int cat) {
		this.category = cat;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#getDataObjectType()
	 */
	public String getDataObjectType() {
		return dataObjectType;
	}

	/**
	 * 设置数据对象类型。

	 * @param dataObjectType 数据对象类型。
	 */
	public void setDataObjectType(String dataObjectType) {
		this.dataObjectType = dataObjectType;
	}

	/**
	 * @see com.peldelia.components.rest.model.IVariable#getCategory()
	 */
	public int getCategory() {
		return this.category;
	}

}
