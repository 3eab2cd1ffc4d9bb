/*
 * Loads key-value constants into a shared static map when the class initializes, from every
 * META-INF custom_constants.properties the context class loader can see. Resources are parsed in
 * the order the loader returns them, and the first value seen for a key wins. putConstantsValue
 * can later overwrite any key. A failure to read or close a file is rethrown as a
 * RuntimeException, which aborts class initialization.
 */
package com.allavan.system;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ConstantsUtil {

	/**
	 * The leading slash suits Class.getResource; init strips it for ClassLoader.getResources,
	 * which takes names without it.
	 */
	private static final String CONSTANTS_DEFINE_FILENAME = "/META-INF/custom_constants.properties"; //$NON-NLS-1$

	/**【常量变量】EOS服务器主目录**/
	public static final String KEY_NAME_SERVER_HOME = "KN_SERVER_HOME"; //$NON-NLS-1$
	public static final String KEY_NAME_LICENSE_FILENAME = "KN_LICENSE_FILENAME";
	public static final String KEY_NAME_PRODUCT_NAME_ABBREVIATION = "KN_PRODUCT_NAME_ABBREVIATION";

	public static HashMap<String, String> constantsMap = new HashMap<String, String>();
	static {
		// Runs once, on first use of the class.
		init();
	}

	private static void init() {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		String fullName = CONSTANTS_DEFINE_FILENAME.substring(1); //$NON-NLS-1$
		try {
			Enumeration<URL> configs = cl.getResources(fullName);
			boolean found = false;
			if(null != configs){		
				while(configs.hasMoreElements()){
					URL url = configs.nextElement();
					parse(url);
					found = true;
				}
			}
			// Fallback used only when the context loader finds no copy; Class.getResource resolves
			// the absolute name against this class's own loader.
			if(!found) {
				URL url = ConstantsUtil.class.getResource(CONSTANTS_DEFINE_FILENAME);
				parse(url);
			}
		} catch (IOException x) {
			throw new RuntimeException("Error locating " + fullName + " in class paths", x);
		}
	}

	private static void parse(URL url) {
		InputStream in = null;
		try {
			in = url.openStream();
			Properties props = readPropertiesFromInputStream(in);
			Iterator it = props.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String value = props.getProperty(key);
				// The first-loaded file wins: a key already placed by an earlier file keeps its
				// value.
				if(!constantsMap.containsKey(key)){
					constantsMap.put(key, value);
				}
			}
		} catch (IOException x) {
			throw new RuntimeException("Error reading " + url, x);
		} finally {
			try {
				// Closing runs even when reading fails, and a close failure replaces any read
				// failure.
				if (in != null)
					in.close();
			} catch (IOException y) {
				throw new RuntimeException("Error closing " + url, y);
			}
		}
	}

	/**
	 * 从配置文件中读取指定key的值
	 * @param keyName key
	 * @return key的值
	 */
	public static String getConstantValue(String keyName) {
		if(constantsMap == null){
			return null;
		}
		return constantsMap.get(keyName);
	}

	/**
	 * 设置指定key的值
	 * @param keyName key
	 * @param value key的值
	 */
	public static void putConstantsValue(String keyName, String value) {
		constantsMap.put(keyName, value);
	}

	private static Properties readPropertiesFromInputStream(InputStream in) throws IOException {
		Properties props = new Properties();
		props.load(in);
		return props;
	}
}
