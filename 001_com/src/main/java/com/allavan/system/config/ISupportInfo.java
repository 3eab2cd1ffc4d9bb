package com.allavan.system.config;

import java.io.Serializable;

/**
 * 产品所支持的数据库类型和版本。
 */
public interface ISupportInfo extends Serializable {

	/**
	 * @return 所有支持的数据库
	 */
	public IDBSupportInfo[] getSupportedDBInfos();

	/**
	 * @param dbType 数据库类型
	 * @return 该类型的支持信息，不支持时为null
	 */
	public IDBSupportInfo getSupportedDBInfo(String dbType);

	/**
	 * @param dbType 数据库类型
	 * @return 是否支持该类型
	 */
	public boolean isSupportedDBType(String dbType);

	/**
	 * @param dbType 数据库类型
	 * @param version 数据库版本
	 * @return 是否支持该类型的该版本
	 */
	public boolean isSupportedDBVersion(String dbType, String version);
}
