package com.allavan.system.config;

import java.io.Serializable;

/**
 * 一种数据库的支持信息。
 */
public interface IDBSupportInfo extends Serializable {

	/**
	 * @return 数据库类型
	 */
	public String getDbType();

	/**
	 * @param version 数据库版本
	 * @return 是否有驱动适用于该版本
	 */
	public boolean isSupportedVersion(String version);
}
