package com.peldelia.components.rest.model;

/**
 * 
 * 参数和变量的接口。
 * 
 */
public interface IVariable {
	
	/**
	 * Category codes read by VariableManager.getTypeMapping; any other value makes that method
	 * throw IllegalArgumentException.
	 */
	public final static int CATEGORY_PRIMITIVE = 1;
	
	public final static int CATEGORY_ANY = 2;

	public final static int CATEGORY_DATAOBJECT = 3;

	/**
	 * Storage location codes. isSaveOnClient and isSaveOnServer compare against these, so
	 * NO_HISTORY or any unlisted value makes both return false. The String overload of
	 * setHistoryLocation maps "never", "client" and "server" onto them.
	 */
	public final static int NO_HISTORY = 0;

	public final static int HISTORY_ON_CLIENT = 1;

	public final static int HISTORY_ON_SERVER = 2;

	/**
	 * 获取变量名。
	 *
	 * @return 变量名。
	 */
	public String getName();

	/**
	 * 变量是否存储在客户端。
	 *
	 * @return 如果变量存储在客户端则返回true。
	 */
	public boolean isSaveOnClient();

	/**
	 * 变量是否存储在服务器端。
	 *
	 * @return 如果变量存储在服务器端则返回true。
	 */
	public boolean isSaveOnServer();

	/**
	 * 获取变量的类型。
	 *
	 * @return 变量的类型。
	 */
	public Class getTypeClass();

	/**
	 * 获取变量的类型名。
	 *
	 * @return 变量的类型名。
	 */
	public String getTypeName();

	/**
	 * 是否一个数组。
	 *
	 * @return 如果变量是一个数组则返回true。
	 */
	public boolean isArray();

	/**
	 * 是否一个简单类型。
	 *
	 * @return 是否一个简单类型。
	 */
	public boolean isPrimitive();
	
	/**
	 * 变量类型是否是数据对象。
	 * @return 如果变量是数据对象则返回true。
	 */
	public boolean isDataObject();
	
	/**
	 * 获取DataObject的类型。
	 * @return DataObject的类型。
	 */
	public String getDataObjectType();

	/**
	 * 设置变量的名字。
	 *
	 * @param name 变量的名字。
	 */
	public void setName(String name);

	/**
	 * 设置变量的存储位置，详见HISTORY_开头的常量。
	 *
	 * @param historyLocation 变量的存储位置代码。
	 */
	public void setHistoryLocation(int historyLocation);

	/**
	 * 设置变量的存储位置（never、client或server）。
	 *
	 * @param historyLocation 变量的存储位置。
	 */
	public void setHistoryLocation(String historyLocation);

	/**
	 * 设置变量的类型。
	 *
	 * @param typeClass 变量的类型。
	 */
	public void setTypeClass(Class typeClass);

	/**
	 * 设置变量的类型名。
	 *
	 * @param typeName 变量的类型名。
	 */
	public void setTypeName(String typeName);

	/**
	 * 设置变量是否为一个数组。
	 *
	 * @param array 是否为一个数组。
	 */
	public void setArray(boolean array);
	
	/**
	 * 设置变量类型的分类，详见CATEGORY_开头的常量。
	 * 
	 * @param type 变量类型的分类代码。
	 */
	public void setCategory(int type);
	
	/**
	 * 返回变量类型分类的代码。
	 * 
	 * @return 类型分类的代码。
	 */
	public int getCategory();
	
	/**
	 * 设置数据对象类型。

	 * @param type 数据对象类型。
	 */
	public void setDataObjectType(String type);

}
