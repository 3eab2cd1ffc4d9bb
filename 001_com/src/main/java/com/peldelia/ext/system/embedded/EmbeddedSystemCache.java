/*
 * Answers questions about the running server from JVM system properties, read afresh on each call.
 * The getters route through getProperty, which treats an unset or blank property as absent and
 * returns the default from Constants; otherwise it converts the text with ReflectUtil.cast. The
 * one shared instance also owns a ProductInfo and the EmbeddedConfig, which reuses getProperty for
 * its ports.
 */
package com.peldelia.ext.system.embedded;

import com.allavan.system.Constants;
import com.allavan.system.ConstantsUtil;
import com.allavan.system.ProductInfo;
import com.peldelia.ext.system.utility.ReflectUtil;

/**
 * 服务器运行参数的缓存（单例）。
 * <p>
 * 各项取值来自系统属性，未设置时取{@link Constants}中的默认值；服务器主目录取自常量
 * {@link ConstantsUtil#KEY_NAME_SERVER_HOME}所指定名称的系统属性。
 */
public class EmbeddedSystemCache {

	/** 系统属性：是否嵌入式运行（true|false，默认false） */
	public static final String PROPERTY_EMBEDDED = "SERVER_EMBEDDED"; //$NON-NLS-1$

	/** 系统属性：本机IP，默认{@link Constants#DEFAULT_LOCAL_IP} */
	public static final String PROPERTY_LOCAL_IP = "SERVER_LOCAL_IP"; //$NON-NLS-1$

	/** 系统属性：管理端口，默认{@link Constants#DEFAULT_ADMIN_PORT} */
	public static final String PROPERTY_ADMIN_PORT = "SERVER_ADMIN_PORT"; //$NON-NLS-1$

	/** 系统属性：启动模式（1：管理服务器，2：受管服务器），默认1 */
	public static final String PROPERTY_STARTUP_MODE = "SERVER_STARTUP_MODE"; //$NON-NLS-1$

	/**
	 * Created eagerly when the class initializes, so getInstance needs no locking and always
	 * returns this object.
	 */
	private static final EmbeddedSystemCache INSTANCE = new EmbeddedSystemCache();

	/**
	 * Built once with the singleton and returned as the same object on every call.
	 */
	private final ProductInfo productInfo = new ProductInfo();

	private final EmbeddedConfig embeddedConfig = new EmbeddedConfig();

	private EmbeddedSystemCache() {
	}

	public static EmbeddedSystemCache getInstance() {
		return INSTANCE;
	}

	/**
	 * @return 服务器主目录，未设置时为null
	 */
	public String getServerHome() {
		// The constant gives the name of the system property that holds the home directory, not
		// the directory itself.
		String key = ConstantsUtil.getConstantValue(ConstantsUtil.KEY_NAME_SERVER_HOME);
		if (key == null) {
			return null;
		}
		return System.getProperty(key);
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public boolean isEmbedded() {
		// Any value other than true or false, ignoring case, makes cast throw
		// ConvertRuntimeException rather than return false.
		return getProperty(PROPERTY_EMBEDDED, boolean.class, Boolean.FALSE).booleanValue();
	}

	public EmbeddedConfig getEmbeddedConfig() {
		return embeddedConfig;
	}

	public String getLocalIp() {
		return getProperty(PROPERTY_LOCAL_IP, String.class, Constants.DEFAULT_LOCAL_IP);
	}

	public int getAdminPort() {
		// With SERVER_ADMIN_PORT unset or only spaces the Constants default is returned; with
		// "6200" cast gives Integer 6200, which is unboxed.
		return getProperty(PROPERTY_ADMIN_PORT, int.class, Integer.valueOf(Constants.DEFAULT_ADMIN_PORT)).intValue();
	}

	public int getStartUpMode() {
		return getProperty(PROPERTY_STARTUP_MODE, int.class,
				Integer.valueOf(Constants.EOSSERVER_STARTUP_MODE_AS_ADMIN)).intValue();
	}

	/**
	 * Generic so each caller gets its default's type back; the unchecked cast holds only when type
	 * matches V, e.g. int.class with an Integer default, because cast boxes primitive targets into
	 * their wrappers.
	 */
	@SuppressWarnings("unchecked")
	static <V> V getProperty(String key, Class<?> type, V defaultValue) {
		String value = System.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		return (V) ReflectUtil.cast(value, type);
	}
}
