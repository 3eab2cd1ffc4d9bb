package com.allavan.system.utility;

import java.io.Closeable;
import java.io.IOException;

/**
 * IO工具类。
 */
public class IOUtil {

	private IOUtil() {
	}

	/**
	 * 把路径中的反斜线换成斜线。
	 * @param path 路径，null时返回null
	 * @return Unix风格的路径
	 */
	public static String normalizeInUnixStyle(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('\\', '/');
	}

	/**
	 * 关闭资源，忽略null和关闭时的异常。
	 * @param closeable 要关闭的资源
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
