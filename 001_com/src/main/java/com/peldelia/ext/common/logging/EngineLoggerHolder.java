/*
 * Mutable holder with one EngineLogger slot per engine trace type, obtained per context from
 * ILoggerInfo.getCurrentEngineLoggerHolder. Every slot starts null, and EngineLoggerHolders fills
 * a slot on the first request and reuses it afterwards, so the holder caches loggers for as long
 * as its context keeps it. No method here builds or checks a logger; a setter given null just
 * makes the next EngineLoggerHolders lookup build a new one.
 */
package com.peldelia.ext.common.logging;

public class EngineLoggerHolder {

	/**
	 * Each slot holds the logger built for the matching LoggerFactory type constant, for example
	 * _pageflow here and _webservice for the web service slot; there is no schedule slot because
	 * the schedule logger is a single static in LoggerFactory.
	 */
	private EngineLogger pageflowEngineLogger;

	private EngineLogger bizlogicEngineLogger;
	
	private EngineLogger serviceEngineLogger;

	private EngineLogger sqlEngineLogger;
	
	private EngineLogger engineHandlerEngineLogger;
	
	private EngineLogger uploadFileEngineLogger;
	
	private EngineLogger webServiceEngineLogger;	
	
	private EngineLogger springBeanEngineLogger;	

	public EngineLogger getPageflowEngineLogger() {
		return pageflowEngineLogger;
	}

	public void setPageflowEngineLogger(EngineLogger pageflowEngineLogger) {
		this.pageflowEngineLogger = pageflowEngineLogger;
	}

	public EngineLogger getBizlogicEngineLogger() {
		return bizlogicEngineLogger;
	}

	public void setBizlogicEngineLogger(EngineLogger bizlogicEngineLogger) {
		this.bizlogicEngineLogger = bizlogicEngineLogger;
	}

	public EngineLogger getServiceEngineLogger() {
		return serviceEngineLogger;
	}

	public void setServiceEngineLogger(EngineLogger serviceEngineLogger) {
		this.serviceEngineLogger = serviceEngineLogger;
	}

	public EngineLogger getSqlEngineLogger() {
		return sqlEngineLogger;
	}

	public void setSqlEngineLogger(EngineLogger sqlEngineLogger) {
		this.sqlEngineLogger = sqlEngineLogger;
	}

	public EngineLogger getEngineHandlerEngineLogger() {
		return engineHandlerEngineLogger;
	}

	public void setEngineHandlerEngineLogger(
			EngineLogger engineHandlerEngineLogger) {
		this.engineHandlerEngineLogger = engineHandlerEngineLogger;
	}

	public EngineLogger getUploadFileEngineLogger() {
		return uploadFileEngineLogger;
	}

	public void setUploadFileEngineLogger(EngineLogger uploadFileEngineLogger) {
		this.uploadFileEngineLogger = uploadFileEngineLogger;
	}

	public EngineLogger getWebServiceEngineLogger() {
		return webServiceEngineLogger;
	}

	public void setWebServiceEngineLogger(EngineLogger webServiceEngineLogger) {
		this.webServiceEngineLogger = webServiceEngineLogger;
	}



	public EngineLogger getSpringBeanEngineLogger() {
		return springBeanEngineLogger;
	}

	public void setSpringBeanEngineLogger(EngineLogger springBeanEngineLogger) {
		this.springBeanEngineLogger = springBeanEngineLogger;
	}

}
