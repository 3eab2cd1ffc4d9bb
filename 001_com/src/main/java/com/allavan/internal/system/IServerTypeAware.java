package com.allavan.internal.system;

/**
 * 应用服务器适配接口：识别当前运行的应用服务器，并提供其类型、版本和端口。
 * 实现类登记在META-INF/services/com.allavan.internal.system.IServerTypeAware中。
 */
public interface IServerTypeAware {

	/**
	 * @return 服务器类型
	 */
	public String getServerType();

	/**
	 * @return 服务器当前版本，未识别时为null
	 */
	public String getCurrentVersion();

	/**
	 * 检查当前是否运行在该服务器中
	 * @return 是否该服务器
	 */
	public boolean inspect();

	/**
	 * @return JNDI名称前缀
	 */
	public String getJNDIPrefix();

	/**
	 * @return HTTP端口
	 */
	public int getHttpPort();

	/**
	 * @return JNDI端口
	 */
	public int getJndiPort();

	/**
	 * 取得服务器的特殊属性的值
	 * @param key 属性
	 * @return 属性值
	 */
	public Object getExtValue(Object key);
}
