/*
 * Supplies logging metadata with per-thread state. Each thread lazily gets its own random UUID and
 * its own EngineLoggerHolder, which it keeps for as long as it runs. The user and context lookups
 * return fixed placeholders.
 */
package com.peldelia.common.logging.impl;

import com.peldelia.ext.common.logging.EngineLoggerHolder;
import com.peldelia.ext.common.logging.ILoggerInfo;

import java.util.UUID;

public class DefaultLoggerInfoImpl implements ILoggerInfo{
	
	private ThreadLocal<String> uuid = new ThreadLocal<String>();
	
	private ThreadLocal<EngineLoggerHolder> holder = new ThreadLocal<EngineLoggerHolder>();

	/**
	 * Prefixes the type, so "sql" yields "engine_trace.sql".
	 */
	public String getEngineLoggerName(String loggerType) {
		return "engine_trace" + "." + loggerType;
	}

	/**
	 * Repeated calls on one thread give the same ID, while different threads get different IDs.
	 */
	public String getLoggerUniqueID() {
		if(uuid.get() == null){
			uuid.set(UUID.randomUUID().toString());
		}
		return uuid.get();
	}

	public String[] getCurrentUserInfo() {
		// Returns three null entries.
		return new String[3];
	}

	public String getContextXmlString(Object context) {
		return String.valueOf(context);
	}

	public String getAppName() {
		return "";
	}

	public String getContextQName() {
		return "";
	}

	public String getContextAliasName() {
		return "";
	}

	public String getContextParentQName() {
		return "";
	}

	public String getContextActionName() {
		return "";
	}

	public String getContextParentActionName() {
		return "";
	}

	public EngineLoggerHolder getCurrentEngineLoggerHolder() {
		if(holder.get() == null){
			holder.set(new EngineLoggerHolder());
		}
		return holder.get();
	}

}
