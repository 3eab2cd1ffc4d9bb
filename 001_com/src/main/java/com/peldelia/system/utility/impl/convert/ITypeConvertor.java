package com.peldelia.system.utility.impl.convert;

/**
 * <code>
 * ITypeConvertor  类型转换器
 * </code>
 */
public interface ITypeConvertor<T> {
	/**
	 * 判断是否可以转换
	 * @param source
	 * @param targetType
	 */
	public boolean canConvert(Object source, Class targetType);
	/**
	 * 转换
	 * @param source    要转换的对象
	 * @param targetType 目标类型
	 * @param defaultValue 如果为空，返回的默认值
	 * @param fallbackValue 转换失败，返回的值
	 */
	public T convert(Object source, Class targetType,T defaultValue, T fallbackValue);
}
