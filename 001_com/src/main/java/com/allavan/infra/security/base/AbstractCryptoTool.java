package com.allavan.infra.security.base;

/**
 * 加密工具的基类。
 */
public abstract class AbstractCryptoTool {

	/**
	 * 定义使用何种算法
	 * @param algorithmName 算法名称
	 * @return true表示接受该算法，false表示不可识别的算法
	 */
	public abstract boolean setAlgorithm(String algorithmName);
}
