/*
 * Checks that InterceptorManager runs interceptors in list order for each phase and builds fresh
 * instances by type. It also checks how a failing interceptor affects the rest of its phase and
 * what gets logged. Recorder appends "name.phase" to the shared RUN list. Its doBefore rethrows
 * whatever exception the context holds, and its doAfter always throws. Reading RUN afterwards
 * shows exactly which interceptors ran.
 */
package com.allavan.common.interceptor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.common.interceptor.IInterceptor;
import com.allavan.common.interceptor.context.IContext;
import com.allavan.common.interceptor.exception.TerminalRuntimeException;
import com.allavan.runtime.core.TraceLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InterceptorManagerTest {

	/**
	 * Static and shared by every Recorder and test, so each test clears it before recording.
	 */
	static final List<String> RUN = new ArrayList<String>();

	public static class Recorder implements IInterceptor {
		/**
		 * The default "new" marks instances made by the no-argument constructor, as opposed to
		 * those named by recorder().
		 */
		String name = "new";

		public String getType() {
			return "test";
		}

		public void doBefore(IContext context) {
			RUN.add(name + ".before");
			if (context.getException() != null) {
				// Only unchecked exceptions are set in the tests; any other kind would make this
				// cast throw ClassCastException.
				throw (RuntimeException) context.getException();
			}
		}

		public void doAfter(IContext context) {
			RUN.add(name + ".after");
			throw new IllegalStateException("after failed");
		}

		public void doException(IContext context) {
			RUN.add(name + ".exception");
		}

		public void doFinally(IContext context) {
			RUN.add(name + ".finally");
		}
	}

	static class Context implements IContext {
		Throwable exception;

		public Throwable getException() {
			return exception;
		}

		public void setException(Throwable exception) {
			this.exception = exception;
		}
	}

	static Recorder recorder(String name) {
		Recorder recorder = new Recorder();
		recorder.name = name;
		return recorder;
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void runsInterceptorsInListOrder() {
		// b is added, then a is inserted at index 0 and c is appended, giving the order a, b, c.
		InterceptorManager.addInterceptor("order", recorder("b"));
		InterceptorManager.addInterceptor("order", 0, recorder("a"));
		InterceptorManager.addInterceptor("order", recorder("c"));
		List<IInterceptor> list = InterceptorManager.getInterceptorByType("order");
		// Cleared after registration so that only the phase calls below, and nothing from other
		// tests, is compared.
		RUN.clear();
		InterceptorManager.doBefore(list, new Context());
		InterceptorManager.doException(list, new Context());
		InterceptorManager.doFinally(list, new Context());
		assertEquals(Arrays.asList("a.before", "b.before", "c.before", "a.exception", "b.exception", "c.exception",
				"a.finally", "b.finally", "c.finally"), RUN);

		// Fresh instances are distinct objects still named "new", so they are constructed anew
		// rather than copied; an unknown type gives an empty list, not null.
		List<IInterceptor> fresh = InterceptorManager.getInterceptorByTypeNewInstance("order");
		assertEquals(3, fresh.size());
		assertNotSame(list.get(0), fresh.get(0));
		assertEquals("new", ((Recorder) fresh.get(0)).name);
		assertTrue(InterceptorManager.getInterceptorByTypeNewInstance("none").isEmpty());
	}

	@Test
	public void onlyTerminalExceptionLeavesDoBeforeAndOtherPhasesLog() throws Exception {
		File log = new File(folder.getRoot(), "trace.log");
		Properties props = new Properties();
		// Routes InterceptorManager's ERROR output to a file in the temporary folder, so the test
		// can read the logged messages afterwards.
		props.setProperty("log4j.logger." + InterceptorManager.class.getName(), "ERROR, F");
		props.setProperty("log4j.appender.F", "org.apache.log4j.FileAppender");
		props.setProperty("log4j.appender.F.File", log.getPath());
		props.setProperty("log4j.appender.F.layout", "org.apache.log4j.SimpleLayout");
		File config = new File(folder.getRoot(), "trace.properties");
		FileOutputStream out = new FileOutputStream(config);
		props.store(out, null);
		out.close();
		TraceLoggerFactory.register(config.getPath());

		List<IInterceptor> list = Arrays.<IInterceptor> asList(recorder("a"), recorder("b"));
		Context context = new Context();
		context.setException(new IllegalArgumentException());
		RUN.clear();
		// a rethrows the IllegalArgumentException and b never runs, yet the call returns normally:
		// the failure ends the phase without propagating.
		InterceptorManager.doBefore(list, context);
		context.setException(new TerminalRuntimeException("stop"));
		try {
			// A TerminalRuntimeException, by contrast, does propagate out of doBefore.
			InterceptorManager.doBefore(list, context);
			fail("not terminated");
		} catch (TerminalRuntimeException expected) {
		}
		// a's doAfter throws, so b's doAfter is skipped and the call returns, giving the expected
		// sequence before, before, after.
		InterceptorManager.doAfter(list, context);
		assertEquals(Arrays.asList("a.before", "a.before", "a.after"), RUN);
		TraceLoggerFactory.unRegister();
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("Execute IInterceptor doBefore() error!"));
		assertTrue(text, text.contains("Execute IInterceptor doAfter() error!"));
		assertTrue(text, text.contains("after failed"));
	}
}
