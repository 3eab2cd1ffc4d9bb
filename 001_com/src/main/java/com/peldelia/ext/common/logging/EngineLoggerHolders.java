/*
 * Resolves the engine logger for a trace type within the current context. Each getter reads the
 * current EngineLoggerHolder from ILoggerInfo, returns the cached slot when it is set, and
 * otherwise asks LoggerFactory.getCurrentEngineLogger for a new logger and stores it. The logger
 * name is fixed by ILoggerInfo.getEngineLoggerName at the first request in a context, and later
 * requests reuse that instance. The per-type getters of LoggerFactory delegate here.
 */
package com.peldelia.ext.common.logging;

public class EngineLoggerHolders {

	/**
	 * Must return a non-null holder, because every getter below reads a slot from it straight
	 * away.
	 */
	private static EngineLoggerHolder getCurrentEngineLoggerHolder() {
		return LoggerInfoFactory.getLoggerInfo().getCurrentEngineLoggerHolder();
	}

	public static EngineLogger getPageflowCurrentEngineLogger() {
		EngineLoggerHolder holder = getCurrentEngineLoggerHolder();
		EngineLogger result = holder.getPageflowEngineLogger();
		// A null slot means this context has not yet asked for this type.
		if (result == null) {
			result = LoggerFactory
					.getCurrentEngineLogger(LoggerFactory.PAGEFLOW_TYPE);
			holder.setPageflowEngineLogger(result);
		}
		return result;
	}

	public static EngineLogger getBizlogicCurrentEngineLogger() {
		EngineLoggerHolder holder = getCurrentEngineLoggerHolder();
		EngineLogger result = holder.getBizlogicEngineLogger();
		if (result == null) {
			result = LoggerFactory
					.getCurrentEngineLogger(LoggerFactory.BIZLOGIC_TYPE);
			holder.setBizlogicEngineLogger(result);
		}
		return result;
	}
	
	public static EngineLogger getServiceCurrentEngineLogger(){
		EngineLoggerHolder holder=getCurrentEngineLoggerHolder();
		EngineLogger result = holder.getServiceEngineLogger();
		if(result==null){
			result = LoggerFactory.getCurrentEngineLogger(LoggerFactory.SERVICE_TYPE);
			holder.setServiceEngineLogger(result);
		}
		return result;
	}
	
	/**
	 * Uses the _webservice type, so the name of the underlying logger comes from
	 * getEngineLoggerName("_webservice").
	 */
	public static EngineLogger getWebServiceCurrentEngineLogger(){
		EngineLoggerHolder holder=getCurrentEngineLoggerHolder();
		EngineLogger result = holder.getWebServiceEngineLogger();
		if(result==null){
			result = LoggerFactory.getCurrentEngineLogger(LoggerFactory.INVOKE_WEBSERVICE);
			holder.setWebServiceEngineLogger(result);
		}
		return result;
	}	

	public static EngineLogger getSqlCurrentEngineLogger() {
		EngineLoggerHolder holder = getCurrentEngineLoggerHolder();
		EngineLogger result = holder.getSqlEngineLogger();
		if (result == null) {
			result = LoggerFactory
					.getCurrentEngineLogger(LoggerFactory.SQL_TYPE);
			holder.setSqlEngineLogger(result);
		}
		return result;
	}

	public static EngineLogger getEngineHandlerCurrentEngineLogger() {
		EngineLoggerHolder holder = getCurrentEngineLoggerHolder();
		EngineLogger result = holder.getEngineHandlerEngineLogger();
		if (result == null) {
			result = LoggerFactory
					.getCurrentEngineLogger(LoggerFactory.ENGINE_HANDLER_TYPE);
			holder.setEngineHandlerEngineLogger(result);
		}
		return result;
	}
	
	public static EngineLogger getUploadFileCurrentEngineLogger(){
		EngineLoggerHolder holder = getCurrentEngineLoggerHolder();
		EngineLogger result = holder.getUploadFileEngineLogger();
		if(result==null){
			result = LoggerFactory.getCurrentEngineLogger(LoggerFactory.UPLOAD_FILE_TYPE);
			holder.setUploadFileEngineLogger(result);
		}
		return result;
	}
	


	/**
	 * Maps to INVOKE_SPRINGBEAN (_spring); like the other getters it caches into its own slot, so
	 * a logger created for one type is never returned for another.
	 */
	public static EngineLogger getSpringBeanCurrentEngineLogger() {
		EngineLoggerHolder holder = getCurrentEngineLoggerHolder();
		EngineLogger result = holder.getSpringBeanEngineLogger();
		if (result == null) {
			result = LoggerFactory
					.getCurrentEngineLogger(LoggerFactory.INVOKE_SPRINGBEAN);
			holder.setSpringBeanEngineLogger(result);
		}
		return result;
	}

}
