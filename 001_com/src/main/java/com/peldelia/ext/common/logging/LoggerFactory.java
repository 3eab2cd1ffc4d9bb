/*
 * Entry point for both logger families: system loggers are built once per fixed log.sys.* name at
 * class initialization and handed out as shared statics, while engine trace loggers are resolved
 * per context through EngineLoggerHolders, which calls back into getCurrentEngineLogger. The
 * schedule engine logger is the exception, a single static bound to engine_trace._schedule. The
 * type constants serve twice, as the [@type] tag EngineLogger writes and as the key passed to
 * ILoggerInfo.getEngineLoggerName.
 */
package com.peldelia.ext.common.logging;

import com.peldelia.common.logging.impl.LoggerRegister;

/**
 * LoggerFactory工厂类，SysLogger及EngineLogger日志对象的创建的入口类
 * 
 * <pre>
 * 使用说明:
 * 1. SysLogger用来打印系统日志，对应log4j.xml中以log.sys.*开头的配置
 * 
 * 2. EngineLogger用来打印引擎跟踪日志，对应log4j.xml中以engine_trace.*开头的配置，
 * 通过EngineLogger的log方法进行日志打印
 *</pre>
 */
public class LoggerFactory {
	private LoggerFactory() {
	}

	/**
	 * Static initializers run in textual order during class loading, and each calls getSysLogger
	 * once; the char argument is the type handed to SysLogger.
	 */
	private static SysLogger PAGEFLOW_SYSLOGGER = getSysLogger(
			"log.sys.pageflow", 'P');

	private static SysLogger LOGICFLOW_SYSLOGGER = getSysLogger(
			"log.sys.logicflow", 'B');

	private static SysLogger JSP_SYSLOGGER = getSysLogger("log.sys.jsp", 'J');

	private static SysLogger SERVICE_SYSLOGGER = getSysLogger("log.sys.service",
			'S');

	private static SysLogger SCHEDULE_SYSLOGGER = getSysLogger(
			"log.sys.schedule", 'D');

	private static SysLogger SQL_SYSLOGGER = getSysLogger("log.sys.sql", 'Q');

	private static SysLogger POJO_SYSLOGGER = getSysLogger("log.sys.pojo", 'X');
	
	private static SysLogger WEBSERVICE_SYSLOGGER = getSysLogger("log.sys.webservice", 'W');
	
	private static SysLogger SPRING_SYSLOGGER = getSysLogger("log.sys.spring", 'R');
	
	public static SysLogger getSpringSysLogger(){		
		
		return SPRING_SYSLOGGER;
	}	
	
	/**
	 * Builds a new SysLogger on every call; only the static fields above keep one per name.
	 */
	public static SysLogger getSysLogger(String loggerName, char loggerType) {
		return new SysLogger(LoggerRegister.getSysLogger(loggerName), loggerType);
	}

	public static SysLogger getPageflowSysLogger() {
		return PAGEFLOW_SYSLOGGER;
	}

	/**
	 * 获得业务逻辑的sysLogger
	 * @return
	 */
	public static SysLogger getLogicflowSysLogger() {
		return LOGICFLOW_SYSLOGGER;
	}
	
	public static SysLogger getJSPSysLogger(){
		return JSP_SYSLOGGER;
	}

	public static SysLogger getServiceSysLogger() {
		return SERVICE_SYSLOGGER;
	}

	public static SysLogger getScheduleSysLogger() {
		return SCHEDULE_SYSLOGGER;
	}

	public static SysLogger getSQLSysLogger() {
		return SQL_SYSLOGGER;
	}

	public static SysLogger getPojoSysLogger() {
		return POJO_SYSLOGGER;
	}


	public static  SysLogger getInvokeWebserviceSysLogger(){
		return WEBSERVICE_SYSLOGGER; 
	}
	
	public static EngineLogger getPageflowCurrentEngineLogger() {
		return EngineLoggerHolders.getPageflowCurrentEngineLogger();
	}

	public static EngineLogger getBizlogicCurrentEngineLogger() {
		return EngineLoggerHolders.getBizlogicCurrentEngineLogger();
	}
	
	public static EngineLogger getServiceCurrentEngineLogger(){
		return EngineLoggerHolders.getServiceCurrentEngineLogger();
	}	
	
	public static EngineLogger getWebServiceCurrentEngineLogger() {
		return EngineLoggerHolders.getWebServiceCurrentEngineLogger();
	}	

	public static EngineLogger getScheduleCurrentEngineLogger() {
		return schedulEngineLogger;
	}
	
	/**
	 * Declared after the methods but still initialized at class load; SCHEDULE_TYPE is a
	 * compile-time constant, so the name becomes engine_trace._schedule without going through
	 * ILoggerInfo or any holder.
	 */
	private static EngineLogger schedulEngineLogger = new EngineLogger(
			LoggerRegister.getEngineLogRepository().getLogger(
					"engine_trace." + LoggerFactory.SCHEDULE_TYPE), LoggerFactory.SCHEDULE_TYPE);
	

	public static EngineLogger getSqlCurrentEngineLogger() {
		return EngineLoggerHolders.getSqlCurrentEngineLogger();
	}

	public static EngineLogger getEngineHandlerCurrentEngineLogger() {
		return EngineLoggerHolders.getEngineHandlerCurrentEngineLogger();
	}
	
	public static EngineLogger getUploadFileCurrentEngineLogger() {
		return EngineLoggerHolders.getUploadFileCurrentEngineLogger();
	}
	
	public static EngineLogger getSpringBeanCurrentEngineLogger() {
		return EngineLoggerHolders.getSpringBeanCurrentEngineLogger();
	}
	
	/**
	 * Creates a new EngineLogger on each call and names the underlying logger by
	 * ILoggerInfo.getEngineLoggerName(type); callers that want reuse go through
	 * EngineLoggerHolders.
	 */
	public static EngineLogger getCurrentEngineLogger(String type){
		return new EngineLogger(
				LoggerRegister.getEngineLogRepository().getLogger(LoggerInfoFactory.getLoggerInfo().getEngineLoggerName(type)),
				type);
	}

	public static final String PAGEFLOW_TYPE = "_pageflow";

	public static final String BIZLOGIC_TYPE = "_bizlogic";

	public static final String SERVICE_TYPE = "_service";

	public static final String SCHEDULE_TYPE = "_schedule";

	public static final String SQL_TYPE = "_sql";

	public static final String ENGINE_HANDLER_TYPE = "_handler";
	
	public static final String UPLOAD_FILE_TYPE = "_uploadFile";
	
	public static final String INVOKE_WEBSERVICE = "_webservice";
	
	public static final String INVOKE_SPRINGBEAN = "_spring";
}
