/*
 * Source of per-request logging context: the request id, user info and engine logger names read by
 * EngineLogger and LoggerFactory, and the holder that EngineLoggerHolders uses to cache loggers;
 * LoggerInfoFactory picks the implementation.
 */
package com.peldelia.ext.common.logging;

/**
 * 获取框架中日志打印所需要的一些参数内容的接口。<p>
 * 详细参数含义,请参考实现类。
 */
public interface ILoggerInfo {
	/**
	 * 根据日志的类型，获得相应上下文所关联的RuntimeContext的名称
	 * @return
	 */
	String getEngineLoggerName(String type);
	
	/**
	 * 获取当前线程中的LoggerUniqueID(LoggerUniqueID为请求唯一标识)
	 * @return
	 */
	String getLoggerUniqueID();
	
	/**
	 * 获取当前线程中的用户相关信息数组（一般包括IP、userID、userName）
	 * @return
	 */
	String[] getCurrentUserInfo();
	
	String getContextXmlString(Object context);

	String getAppName();

	
	/**
	 * 返回处理请求的动作的名称.
	 * @return
	 */
	String getContextQName();
	
	String getContextAliasName();
	

	String getContextParentQName();
	
	String getContextActionName();
	
	String getContextParentActionName();
	
	EngineLoggerHolder getCurrentEngineLoggerHolder();

}
