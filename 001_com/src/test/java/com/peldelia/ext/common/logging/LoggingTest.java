/*
 * Checks two logging paths. TraceLoggerFactory writes through log4j configurations registered from
 * files, a main XML one and per-contribution properties ones keyed by name. LoggerFactory's sys
 * and engine loggers write under log.sys and engine_trace, which the class routes once to Records
 * so tests can inspect message text, logger name and level. Records.EVENTS is static and shared,
 * so each of those tests clears it first.
 */
package com.peldelia.ext.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allavan.runtime.core.TraceLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	/** Appender of the application's configuration below; keeps what it gets. */
	public static class Records extends AppenderSkeleton {
		/**
		 * Static because log4j creates the appender from its class name, leaving the tests no
		 * instance to ask.
		 */
		static final List<LoggingEvent> EVENTS = new ArrayList<LoggingEvent>();

		protected void append(LoggingEvent event) {
			EVENTS.add(event);
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	}

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void configureApplication() {
		Properties props = new Properties();
		// Sys records from INFO and engine trace from DEBUG both go to appender R, a Records.
		props.setProperty("log4j.logger.log.sys", "INFO, R");
		props.setProperty("log4j.logger.engine_trace", "DEBUG, R");
		props.setProperty("log4j.appender.R", Records.class.getName());
		PropertyConfigurator.configure(props);
	}

	static File file(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	static String read(File file) throws IOException {
		// A log file that was never created reads as empty, so a missing record fails the
		// assertion rather than throwing.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	static String appender(File log) {
		// Backslashes become slashes because the properties format treats a backslash as an
		// escape.
		return "log4j.appender.F=org.apache.log4j.FileAppender\nlog4j.appender.F.File=" + log.getPath().replace('\\', '/')
				+ "\nlog4j.appender.F.layout=org.apache.log4j.SimpleLayout\n";
	}

	@Test
	public void traceLoggersWriteThroughTheirRegisteredFiles() throws Exception {
		File main = new File(folder.getRoot(), "main.log");
		File contribution = new File(folder.getRoot(), "contribution.log");
		TraceLoggerFactory.register(file("trace.xml", "<!DOCTYPE log4j:configuration SYSTEM 'log4j.dtd'><log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
				+ "<appender name='F' class='org.apache.log4j.FileAppender'><param name='File' value='"
				+ main.getPath() + "'/><layout class='org.apache.log4j.SimpleLayout'/></appender>"
				+ "<root><level value='INFO'/><appender-ref ref='F'/></root></log4j:configuration>").getPath());
		TraceLoggerFactory.registerContributionConfiguration("c1",
				file("c1.properties", "log4j.rootLogger=INFO, F\n" + appender(contribution)).toURI().toString());

		// Only the main and contribution records are expected in the two files: the debug call is
		// below INFO, and neither the unconfigured contribution nor c1 after unregistering writes
		// to them.
		TraceLoggerFactory.getLogger(LoggingTest.class).info("main record");
		TraceLoggerFactory.getLogger("x").debug("below level");
		TraceLoggerFactory.getContributionTraceLogger("c1", "x").info("contribution record");
		TraceLoggerFactory.getContributionTraceLogger("other", LoggingTest.class).error("unconfigured record");
		TraceLoggerFactory.unRegisterContributionConfiguration("c1");
		TraceLoggerFactory.getContributionTraceLogger("c1", "x").error("after unregister");
		TraceLoggerFactory.unRegister();

		assertEquals("INFO - main record", read(main).trim());
		assertEquals("INFO - contribution record", read(contribution).trim());
	}

	@Test
	public void sysAndEngineRecordsReachTheApplicationLoggers() {
		Records.EVENTS.clear();
		// The newline is expected back as two spaces, as first  line in the pattern shows.
		LoggerFactory.getPageflowSysLogger().entry("first\nline");
		EngineLogger engine = LoggerFactory.getBizlogicCurrentEngineLogger();
		// The factory hands back the same engine logger on each call.
		assertSame(engine, LoggerFactory.getBizlogicCurrentEngineLogger());
		engine.log("invoke", "message");

		assertEquals(2, Records.EVENTS.size());
		LoggingEvent sys = Records.EVENTS.get(0);
		assertEquals("log.sys.pageflow", sys.getLoggerName());
		// Expected layout: timestamp, a 36-character id, P, Begin, the flow-action fields, three
		// nulls, two numbers suffixed K, then the text.
		assertTrue(sys.getRenderedMessage(), sys.getRenderedMessage().matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\]"
				+ "\\[[-0-9a-f]{36}\\]\\[P\\]\\[Begin\\]\\[\\?_eosFlowAction=\\]\\[\\]\\[\\?_eosFlowAction=\\]\\[null\\]\\[null\\]\\[null\\]\\[\\d+K\\]\\[\\d+K\\]\\[first  line\\]"));
		LoggingEvent trace = Records.EVENTS.get(1);
		assertEquals("engine_trace._bizlogic", trace.getLoggerName());
		// Engine records are logged at DEBUG, hence the DEBUG level for engine_trace; their fields
		// are tag and value pairs between [@@] and [$$].
		assertEquals(Level.DEBUG, trace.getLevel());
		assertTrue(trace.getRenderedMessage(), trace.getRenderedMessage().matches("\\[@@\\]\\[@time\\]\\[[-0-9: .]+\\]"
				+ "\\[@reqID\\]\\[[-0-9a-f]{36}\\]\\[@type\\]\\[_bizlogic\\]\\[@operType\\]\\[invoke\\]message"
				+ "\\[@IP\\]\\[127\\.0\\.0\\.1\\]\\[@userID\\]\\[0\\]\\[@userName\\]\\[\\]\\[\\$\\$\\]"));
	}

	@Test
	public void disabledLoggersDropPlainRecordsButEngineExceptionsPass() {
		Records.EVENTS.clear();
		SysLogger sys = LoggerFactory.getSQLSysLogger();
		EngineLogger engine = LoggerFactory.getScheduleCurrentEngineLogger();
		// While both loggers are disabled the plain records are dropped, but the engine record
		// carrying an exception still passes and becomes the first event.
		sys.setSysEnabled(false);
		engine.setEngineEnabled(false);
		try {
			sys.exception("dropped");
			engine.log("plain", "dropped");
			engine.log("failed", new IllegalStateException("kept"));
		} finally {
			// Re-enabled in finally so a failure cannot leave these loggers disabled for later
			// tests.
			sys.setSysEnabled(true);
			engine.setEngineEnabled(true);
		}
		sys.perform("flow", "12ms", "done");
		sys.exception("flow", "3ms", "broke");

		// Three events: the engine exception, then perform, then exception, the last at ERROR.
		assertEquals(3, Records.EVENTS.size());
		assertEquals(Level.ERROR, Records.EVENTS.get(2).getLevel());
		String failure = Records.EVENTS.get(0).getRenderedMessage();
		assertEquals("engine_trace._schedule", Records.EVENTS.get(0).getLoggerName());
		// The stack trace follows <StackTrace> { and a CRLF.
		assertTrue(failure, failure.contains("[@operType][failed][@exception][<StackTrace> {\r\njava.lang.IllegalStateException: kept"));
		String perform = Records.EVENTS.get(1).getRenderedMessage();
		assertEquals("log.sys.sql", Records.EVENTS.get(1).getLoggerName());
		assertTrue(perform, perform.matches("\\[.*?\\]\\[.*?\\]\\[Q\\]\\[Run\\]\\[flow\\]\\[12ms\\]\\[\\?_eosFlowAction=\\]\\[.*\\[done\\]"));
		assertFalse(perform.contains("dropped"));
	}
}
