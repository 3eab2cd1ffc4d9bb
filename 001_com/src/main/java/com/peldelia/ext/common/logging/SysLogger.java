/*
 * Formats and writes bracketed trace lines for begin, end, exception and run events through a
 * wrapped logger. Each line is tagged with a one-character type fixed at construction. The public
 * event methods pick a level and an action word and pass to one of two private log methods. Those
 * methods return early when the level is off, build the line with the shared formatter and hand it
 * to the logger. Context names, a unique ID and user details are read from the shared logger info
 * at the moment of the call, so each line reflects whichever context is current then.
 */
package com.peldelia.ext.common.logging;

import com.allavan.system.logging.Logger;
import com.allavan.system.utility.DatetimeUtil;

import org.apache.log4j.Level;

public class SysLogger {

	private static final String FQCN = SysLogger.class.getName();
	/**
	 * Target of every write and every level change; after setLogger swaps it, all later calls go
	 * to the new logger.
	 */
	private Logger eosLogger;
	private char type = ' ';

	protected SysLogger(Logger eosLogger, char type) {
		this.eosLogger = eosLogger;
		this.type = type;
	}

	protected void setLogger(Logger logger) {
		this.eosLogger = logger;
	}

	public String getLoggerName() {
		return eosLogger.getName();
	}

	/**
	 * Switches all output on or off by setting the level to ALL or OFF, which is what the INFO
	 * check in isSysEnabled then reports.
	 */
	public void setSysEnabled(boolean enabled) {
		if (enabled) {
			eosLogger.setLevel(Level.ALL);
		} else {
			eosLogger.setLevel(Level.OFF);
		}
	}

	public boolean isSysEnabled() {
		if (eosLogger.isLevelEnabled(Level.INFO)) {
			return true;
		}
		return false;
	}

	public void entry() {
		entry(null);
	}

	public void entry(String message) {
		log(Level.INFO, "Begin", message);
	}

	public void entry(String qName, String time, String message) {
		log(Level.INFO, "Begin", qName, time, message);
	}

	public void exit() {
		exit(null);
	}

	public void exit(String message) {
		log(Level.INFO, "End", message);
	}

	public void exit(String qName, String time, String message) {
		log(Level.INFO, "End", qName, time, message);
	}

	public void exception(String message) {
		log(Level.ERROR, "Exception", message);
	}

	public void exception(String qName, String time, String message) {
		log(Level.ERROR, "Exception", qName, time, message);
	}

	public void perform(String qName, String time) {
		perform(qName, time, null);
	}

	public void perform(String qName, String time, String message) {
		log(Level.INFO, "Run", qName, time, message);
	}

	/**
	 * Serves the overloads that take qName and time. qName fills the context name slot, time fills
	 * the alias slot, and the current context name and action fill the parent slots, so the line
	 * shows the caller's target beside the context it runs in. Newlines become single spaces and a
	 * null message becomes empty before formatting.
	 */
	private void log(Level level, String action, String qName,
			String time, String message) {
		if (!eosLogger.isLevelEnabled(level)) {
			return;
		}
		if (message != null) {
			message = message.replace("\n", " ");
		} else {
			message = "";
		}
		String logmessage = getFormatSysLoggerMessage(action, this.type,
				qName, null, time,
				LoggerInfoFactory.getLoggerInfo().getContextQName(),
				LoggerInfoFactory.getLoggerInfo().getContextActionName(),
				message);
		eosLogger.log(level, FQCN, logmessage, null);
	}

	/**
	 * Serves the message-only overloads: every context slot is read from the current logger info,
	 * and a null message ends up as empty brackets.
	 */
	private void log(Level level, String action, String message) {
		if (!eosLogger.isLevelEnabled(level)) {
			return;
		}
		String logmessage = getFormatSysLoggerMessage(action, this.type, message);
		eosLogger.log(level, FQCN, logmessage, null);
	}

	private static String getFormatSysLoggerMessage(String action,
			char loggerType, String message) {
		return getFormatSysLoggerMessage(action, loggerType,
				LoggerInfoFactory.getLoggerInfo().getContextQName(),
				LoggerInfoFactory.getLoggerInfo().getContextActionName(),
				LoggerInfoFactory.getLoggerInfo().getContextAliasName(),
				LoggerInfoFactory.getLoggerInfo().getContextParentQName(),
				LoggerInfoFactory.getLoggerInfo()
						.getContextParentActionName(), message);
	}

	/**
	 * Builds thirteen bracketed fields in fixed order: time, unique ID, type, action, context
	 * name, alias, parent name, three user fields, total memory, free memory and message. A name
	 * slot gets its action appended as ?_eosFlowAction=, so name a.b with action go gives
	 * [a.b?_eosFlowAction=go], and a null name with action go gives [?_eosFlowAction=go].
	 */
	private static String getFormatSysLoggerMessage(String action,
			char loggerType, String contextQName, String contextActionName,
			String contextAliasname, String contextParentQName,
			String contextParentActionName, String message) {
		StringBuffer msgBuffer = new StringBuffer();
		msgBuffer.append("[")
				.append(DatetimeUtil.getTimeAsString(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"))
				.append("]");
		msgBuffer.append("[")
				.append(LoggerInfoFactory.getLoggerInfo().getLoggerUniqueID())
				.append("]");
		msgBuffer.append("[").append(loggerType).append("]");
		msgBuffer.append("[").append(action).append("]");
		msgBuffer
				.append("[")
				.append(contextQName == null ? "" : contextQName)
				.append(contextActionName == null ? "" : "?_eosFlowAction="
						+ contextActionName).append("]");
		msgBuffer.append("[")
				.append(contextAliasname == null ? "" : contextAliasname)
				.append("]");
		msgBuffer
				.append("[")
				.append(contextParentQName == null ? "" : contextParentQName)
				.append(
						contextParentActionName == null ? ""
								: "?_eosFlowAction=" + contextParentActionName)
				.append("]");
		// The user info array must hold at least three entries; only the first three are written.
		String userInfo[] = LoggerInfoFactory.getLoggerInfo()
				.getCurrentUserInfo();
		msgBuffer.append("[").append(userInfo[0]).append("]");
		msgBuffer.append("[").append(userInfo[1]).append("]");
		msgBuffer.append("[").append(userInfo[2]).append("]");
		Runtime run = Runtime.getRuntime();
		// Shifting right by ten divides the byte count by 1024 and drops the remainder, so
		// 268435456 bytes prints as [262144K].
		msgBuffer.append("[").append(run.totalMemory() >> 10).append(
				"K]");
		msgBuffer.append("[").append(run.freeMemory() >> 10).append("K]");
		// Each newline and each carriage return becomes two spaces, which keeps the entry on one
		// line.
		msgBuffer
				.append("[")
				.append(
						message == null ? "" : message.replaceAll("\n", "  ")
								.replaceAll("\r", "  ")).append("]");
		return msgBuffer.toString();
	}
}
