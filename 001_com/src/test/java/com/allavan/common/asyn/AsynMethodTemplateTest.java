/*
 * Runs instance and static methods through templates from AsynMethodTemplateThreadFactory and
 * checks results, timeouts, cancellation, exceptions and argument marshalling. Results come back
 * wrapped in IPortableResult. A callback records each (value, exception) pair in a queue, which
 * the tests poll. The nested Settings provider turns marshalling on or off through a static flag,
 * and that flag is reset after every test.
 */
package com.allavan.common.asyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allavan.system.method.IPortableResult;
import com.peldelia.ext.common.asyn.ConfigSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;

public class AsynMethodTemplateTest {

	/** The ConfigSettings provider registered in META-INF/services; marshalling is switched per test. */
	public static class Settings extends ConfigSettings {
		/**
		 * volatile, so a value set by the test thread is visible to any other thread that reads
		 * it.
		 */
		static volatile boolean marshall;

		public int getThreadPoolCount() {
			return 2;
		}

		public boolean isMarshall() {
			return marshall;
		}

		public String getMarshalerImpl() {
			return null;
		}
	}

	public static String concat(String a, Integer b) {
		return a + b;
	}

	public static int add(List<String> list) {
		list.add("added");
		return list.size();
	}

	public static String sleep(Long millis) throws InterruptedException {
		Thread.sleep(millis.longValue());
		return "woke";
	}

	public static void raise(String message) throws IOException {
		throw new IOException(message);
	}

	/**
	 * Each test passes the callback to at most one call, so this capacity is never reached; add
	 * would throw IllegalStateException on a full queue.
	 */
	private final BlockingQueue<Object[]> calls = new ArrayBlockingQueue<Object[]>(10);

	private final IAsynCallback callback = new IAsynCallback() {
		public void doCallBack(Object value, Throwable e) {
			calls.add(new Object[] { value, e });
		}
	};

	@After
	public void marshallOff() {
		// Resets the flag so that marshalling switched on by one test cannot carry into the next.
		Settings.marshall = false;
	}

	@Test
	public void callsByInstanceClassAndClassName() throws Exception {
		AsynMethodTemplate template = AsynMethodTemplateThreadFactory.createThreadAsynMethodTemplate();
		// A null argument list selects the no-argument reverse. It turns "ab" into "ba" and
		// returns the same builder, which the callback also receives.
		IAsynHandler byInstance = template.callMethod(new StringBuilder("ab"), "reverse", null, callback);
		IAsynHandler byClass = template.callMethod(AsynMethodTemplateTest.class, "concat",
				new Class[] { String.class, Integer.class }, new Object[] { "x", 1 });
		IAsynHandler byName = template.callMethod(AsynMethodTemplateTest.class.getName(), "concat",
				new Object[] { "y", 2 });
		// Arrays.asList returns a non-public list class, so this checks that a method reached
		// through such a class still runs; the value is 2.
		IAsynHandler onPrivateClass = template.callMethod(Arrays.asList("a", "b"), "size", null);

		assertEquals("ba", ((IPortableResult<?>) byInstance.getObject()).value().toString());
		assertEquals("x1", ((IPortableResult<?>) byClass.getObject(5000)).value());
		assertEquals("y2", ((IPortableResult<?>) byName.getObject()).value());
		assertTrue(byName.isCompleted());
		assertEquals(2, ((IPortableResult<?>) onPrivateClass.getObject()).value());
		// poll waits up to five seconds rather than assuming the callback has already run. A null
		// poll would fail the test with a NullPointerException on the next line.
		Object[] call = calls.poll(5, TimeUnit.SECONDS);
		assertEquals("ba", call[0].toString());
		assertNull(call[1]);
	}

	@Test
	public void timesOutAndCancels() throws Exception {
		IAsynHandler handler = AsynMethodTemplateThreadFactory.createThreadAsynMethodTemplate().callMethod(
				AsynMethodTemplateTest.class, "sleep", new Object[] { 60000L }, callback);
		try {
			// 50 ms is far below the 60 s sleep, so this wait must time out while the call is
			// still running.
			handler.getObject(50);
			fail("no timeout");
		} catch (TimeoutException expected) {
		}
		assertTrue(!handler.isCompleted());
		handler.cancel();
		assertTrue(handler.isCompleted());
		try {
			handler.getObject();
			fail("not cancelled");
		} catch (CancellationException expected) {
		}
		// The assertions require cancel to interrupt the worker: the sleep then throws
		// InterruptedException, which reaches the callback with a null value.
		Object[] call = calls.poll(5, TimeUnit.SECONDS);
		assertNull(call[0]);
		assertTrue(call[1] instanceof InterruptedException);
	}

	@Test
	public void exceptionReachesResultAndCallback() throws Exception {
		IAsynHandler handler = AsynMethodTemplateThreadFactory.createThreadAsynMethodTemplate().callMethod(
				AsynMethodTemplateTest.class.getName(), "raise", new Class[] { String.class }, new Object[] { "boom" },
				callback);
		// The method's exception does not make getObject throw; it is carried in the result, and
		// assertSame shows the callback gets the very same instance.
		Throwable e = ((IPortableResult<?>) handler.getObject()).getException();
		assertTrue(e instanceof IOException);
		assertEquals("boom", e.getMessage());
		assertSame(e, calls.poll(5, TimeUnit.SECONDS)[1]);
	}

	@Test
	public void marshallingPassesACopyOfTheArguments() throws Exception {
		// With marshalling off, the method works on the caller's list, so the one added element
		// stays visible here.
		List<String> list = new ArrayList<String>();
		AsynMethodTemplateThreadFactory.createThreadAsynMethodTemplate()
				.callMethod(AsynMethodTemplateTest.class, "add", new Object[] { list }).getObject();
		assertEquals(1, list.size());

		Settings.marshall = true;
		AsynMethodTemplate template = AsynMethodTemplateThreadFactory.createThreadAsynMethodTemplate();
		IAsynHandler handler = template.callMethod(AsynMethodTemplateTest.class, "add", new Object[] { list });
		// With marshalling on, the method gets a copy: the copy grows from 1 to 2, while the
		// caller's list stays at 1.
		assertEquals(2, ((IPortableResult<?>) handler.getObject()).value());
		assertEquals(1, list.size());
		try {
			// A plain Object cannot be serialized, so callMethod itself must throw before any
			// result exists.
			template.callMethod(AsynMethodTemplateTest.class, "add", new Object[] { new Object() });
			fail("not serializable");
		} catch (RuntimeException expected) {
		}
	}
}
