package com.allavan.system.config;

import java.io.Serializable;

/**
 * 一种数据库驱动的信息。
 */
public interface IDBDriverInfo extends Serializable {

	/**
	 * 适用版本如"9.2"只适用于该版本，"9.x"适用于所有9.开头的版本。
	 * @param version 数据库版本
	 * @return 驱动是否适用于该版本
	 */
	public boolean isSuitedVersion(String version);
}
