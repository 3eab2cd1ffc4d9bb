/*
 * Checks strings for null and emptiness; the blank checks trim first, so " " counts as blank but
 * not as empty.
 */
package com.allavan.system.utility;

/**
 * 字符串工具类。
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return 不为null且长度大于0时为true
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * @return 不为null且不全是空白时为true
	 */
	public static boolean isNotNullAndBlank(String str) {
		return !isNullOrBlank(str);
	}

	/**
	 * @return 为null或全是空白时为true
	 */
	public static boolean isNullOrBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
