/*
 * Tests check the order in which DataTransformer notifies a recorder that acts as both handler and
 * debug handler. Each callback appends a label to a shared list. clear() empties that list before
 * every test. The tests then compare the list with the exact sequence expected for a successful
 * run, a failing script, a blank script and a debugging run.
 */
package com.peldelia.components.scriptengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.peldelia.components.scriptengine.model.DataContext;
import com.peldelia.components.scriptengine.model.VariableDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * A caller's handlers and debug handlers, registered in META-INF/services.
 */
public class DataTransformerHandlerTest {

    /**
     * The test never creates a Recorder itself, so this static list is the only way to see the
     * recorder's calls. The synchronized wrapper guards each add and clear.
     */
    static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static class Recorder implements IDataTransformerHandler, IDataTransformerDebugHandler {
        /**
         * The URL is included so the tests can check that the context carries the script name,
         * here "h.js".
         */
        public void beforeInstanseContext(DataContext dcx) { EVENTS.add("beforeInstanseContext " + dcx.getUrl()); }
        public void beforeExecute(DataContext dcx) { EVENTS.add("beforeExecute"); }
        public void afterExecute(DataContext dcx) { EVENTS.add("afterExecute"); }
        public void doFinally(DataContext dcx) { EVENTS.add("doFinally"); }
        public void onEnter(DataContext dcx, Scriptable scope, Scriptable thisObj, Object[] args) { EVENTS.add("enter"); }
        public void onLineChange(DataContext dcx, int lineNumber) { EVENTS.add("line " + lineNumber); }
        public void onExceptionThrown(DataContext dcx, Throwable ex) { EVENTS.add("exception"); }
        /**
         * The flag is printed so the debug test can tell an exit by exception ("exit true") from a
         * normal return.
         */
        public void onExit(DataContext dcx, boolean byThrow, Object resultOrException) { EVENTS.add("exit " + byThrow); }
        public void onDebuggerStatement(DataContext dcx) { EVENTS.add("debugger"); }
    }

    @Before
    public void clear() {
        EVENTS.clear();
    }

    /**
     * Each run gets a fresh, empty input map and definition map, so nothing is written back. The
     * debug flag selects whether the debug callbacks fire.
     */
    private static void run(String script, boolean debug) {
        new DataTransformer("h.js", script, new HashMap<String, Object>(), debug,
                new HashMap<String, VariableDefinition>()).runJavaScript();
    }

    @Test
    public void handlersAreCalledInOrderAndDoFinallyAfterFailure() {
        run("context.a = 1;", false);
        assertEquals(Arrays.asList("beforeInstanseContext h.js", "beforeExecute", "afterExecute", "doFinally"), EVENTS);

        EVENTS.clear();
        try {
            // The script's throw reaches the caller as a RhinoException. The expected list has no
            // afterExecute but still ends with doFinally.
            run("throw 'boom';", false);
            fail();
        } catch (RhinoException e) {
            assertEquals(Arrays.asList("beforeInstanseContext h.js", "beforeExecute", "doFinally"), EVENTS);
        }
        // After the failure, no Rhino Context may be left entered on this thread.
        assertNull(Context.getCurrentContext());
    }

    @Test
    public void blankScriptSkipsExecuteCallbacks() {
        // A whitespace-only script returns null and skips both beforeExecute and afterExecute.
        assertNull(new DataTransformer("h.js", " ", new HashMap<String, VariableDefinition>()).runJavaScript());
        assertEquals(Arrays.asList("beforeInstanseContext h.js", "doFinally"), EVENTS);
    }

    @Test
    public void debugHandlersSeeFrameEvents() {
        try {
            run("var a = 1;\ndebugger;\nthrow new Error('x');", true);
            fail();
        } catch (RhinoException e) {
            assertEquals(Arrays.asList("beforeInstanseContext h.js", "beforeExecute", "enter", "line 1",
                    "debugger", "line 3", "exception", "exit true", "doFinally"), EVENTS);
        }
    }
}
