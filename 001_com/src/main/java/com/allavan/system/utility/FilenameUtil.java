/*
 * Finds the classpath root, a directory or a jar file, that a class was loaded from.
 */
package com.allavan.system.utility;

import java.io.File;
import java.net.URL;

/**
 * 文件名工具类。
 */
public class FilenameUtil {

	private FilenameUtil() {
	}

	/**
	 * 获取类所在的类路径根（目录或jar文件）的绝对路径，分隔符为斜线，目录以斜线结尾。
	 * @param clazz 类
	 * @return 类路径根的绝对路径
	 */
	public static String getAbsoluteClassPath(Class clazz) {
		String resource = clazz.getName().replace('.', '/') + ".class"; //$NON-NLS-1$
		// Classes from the bootstrap loader have a null class loader, so the system loader is
		// asked instead.
		URL url = clazz.getClassLoader() == null ? ClassLoader.getSystemResource(resource)
				: clazz.getClassLoader().getResource(resource);
		if (url == null) {
			throw new IllegalArgumentException("Cannot locate " + resource);
		}
		try {
			if ("jar".equals(url.getProtocol())) { //$NON-NLS-1$
				String path = url.getPath();
				// For a jar URL such as jar:file:/lib/a.jar!/com/x/A.class the path is
				// file:/lib/a.jar!/com/x/A.class, and the part before !/ names the jar file.
				URL jarUrl = new URL(path.substring(0, path.indexOf("!/"))); //$NON-NLS-1$
				return IOUtil.normalizeInUnixStyle(new File(jarUrl.toURI()).getAbsolutePath());
			}
			String path = IOUtil.normalizeInUnixStyle(new File(url.toURI()).getAbsolutePath());
			// For a directory, cutting the resource name off, as com/x/A.class from
			// /app/classes/com/x/A.class, leaves /app/classes/ with its trailing slash.
			return path.substring(0, path.length() - resource.length());
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot locate " + url, e);
		}
	}
}
