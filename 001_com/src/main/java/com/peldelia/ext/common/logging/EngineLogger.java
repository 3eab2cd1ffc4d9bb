/*
 * Wraps a Logger for one engine trace type and writes each record as one bracket-tagged line
 * holding the time, request id, type, operation, optional message, stack trace, and the caller's
 * IP, user id and user name. Plain messages go out only while the wrapped logger reports DEBUG as
 * enabled, but calls that carry a throwable are written regardless of that state.
 */
package com.peldelia.ext.common.logging;

import com.allavan.system.logging.Logger;
import com.allavan.system.utility.DatetimeUtil;
import com.allavan.system.utility.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;

public class EngineLogger {
	private static final String DEFAULT_FQCN = EngineLogger.class.getName();

	private String FQCN = DEFAULT_FQCN;

	private String _type;

	protected EngineLogger(Logger logger, String loggerType) {
		this.eosLogger = logger;
		_type = loggerType;
	}

	private Logger eosLogger;

	public String getLoggerName() {
		return eosLogger.getName();
	}

	public void setEngineEnabled(boolean enabled) {
		if (enabled) {
			eosLogger.setLevel(Level.ALL);
		} else {
			eosLogger.setLevel(Level.OFF);
		}
	}

	public boolean isEngineEnabled() {
		if (eosLogger.isLevelEnabled(Level.DEBUG)) {
			return true;
		}
		return false;
	}

	public void log(String operateType, Throwable t) {
		log(operateType, null, t);
	}
	
	public void log(String operateType,String message){
		log(operateType,message,null);
	}

	public void log(String operateType, String message, Throwable t) {
		Level level = Level.DEBUG;
		if (t != null) {
			level = Level.OFF;
		}
		log(level, operateType, message, t);
	}

	private void log(Level level, String operateType, String message,
			Throwable t) {
		// A throwable skips the enabled check; the stack trace is already inside the formatted
		// text, so null is passed on as the throwable argument.
		if (t != null || isEngineEnabled()) {
			eosLogger.log(level, FQCN, getFormatEngineLoggerMessage(_type,
					operateType, message, t), null);
		}
	}

	private static String getFormatEngineLoggerMessage(String type,
			String operateType, String message, Throwable t) {
		StringBuffer msgBuffer = new StringBuffer();
		msgBuffer.append("[@@]");

		msgBuffer.append("[@time]").append(
				"[").append(
				DatetimeUtil.getTimeAsString(System.currentTimeMillis(),
						"yyyy-MM-dd HH:mm:ss.SSS")).append(
				"]");

		msgBuffer.append("[@reqID]").append("[").append(
				LoggerInfoFactory.getLoggerInfo().getLoggerUniqueID()).append(
				"]");

		msgBuffer.append("[@type]").append("[").append(type).append("]");
		msgBuffer.append("[@operType]").append("[").append(operateType).append(
				"]");

		if (StringUtil.isNotNullAndBlank(message)) {
			msgBuffer.append(message);
		}

		// Exception
		if (t != null) {
			msgBuffer.append("[@exception][<StackTrace> {\r\n");
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			msgBuffer.append(sw.toString());
			msgBuffer.append("  } </StackTrace>]");
		}

		String[] userInfo = LoggerInfoFactory.getLoggerInfo()
				.getCurrentUserInfo();
		
		if(userInfo[0]==null)
			userInfo[0]="127.0.0.1";
		msgBuffer.append("[@IP]").append("[").append(userInfo[0]).append("]");

		if(userInfo[1]==null)
			userInfo[1]="0";
		msgBuffer.append("[@userID]").append("[").append(userInfo[1]).append(
				"]");

		if(userInfo[2]==null)
			userInfo[2]=LoggerInfoFactory.getLoggerInfo()
		.getAppName();
		msgBuffer.append("[@userName]").append("[")
				.append(userInfo[2]).append("]");

		msgBuffer.append("[$$]");

		return msgBuffer.toString();
	}
}
