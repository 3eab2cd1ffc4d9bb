/*
 * Tests DataTypeConvertUtil's scalar, bean and collection conversions and the error codes that a
 * DataTransformer run raises. Direct conversions are checked by value, and bad ones must throw
 * DATA_TRANSFORMER_90003. Whole runs share one input map and one set of variable definitions. A
 * failed write must surface as a WrappedException carrying its code and leave the input unchanged.
 * A failed read is only printed to standard error with DATA_TRANSFORMER_90001.
 */
package com.peldelia.components.scriptengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldelia.components.scriptengine.DataTransformerTest.Person;
import com.peldelia.components.scriptengine.exception.DataTransformerException;
import com.peldelia.components.scriptengine.model.VariableDefinition;
import com.peldelia.components.scriptengine.util.DataTypeConvertUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

/**
 * The conversion rules of DataTypeConvertUtil and the error codes a script run can meet.
 */
public class ConversionTest {

    @Test
    public void scalarsConvertFromScriptValues() throws Exception {
        assertEquals(Integer.valueOf(42), DataTypeConvertUtil.toInteger(" 42 "));
        // 4.7 is truncated to 4, not rounded.
        assertEquals(Integer.valueOf(4), DataTypeConvertUtil.toInteger(4.7d));
        assertNull(DataTypeConvertUtil.toInteger(Undefined.instance));
        // The string path keeps this value exact, while a JS number above 2^53 would round.
        assertEquals(Long.valueOf(9007199254740993L), DataTypeConvertUtil.toLong("9007199254740993"));
        assertEquals(Short.valueOf((short) 3), DataTypeConvertUtil.toShort(3));
        // Context.toString gives the JS form of 5.0, which has no trailing .0.
        assertEquals("5", DataTypeConvertUtil.toString(5.0d));
        assertEquals(Boolean.FALSE, DataTypeConvertUtil.toBoolean("FALSE"));
        // Numbers follow JS truthiness, so 0 is false.
        assertEquals(Boolean.FALSE, DataTypeConvertUtil.toBoolean(0));
        assertEquals(Character.valueOf('a'), DataTypeConvertUtil.toChar("a"));
    }

    @Test
    public void typeNamesDecideBeanOrBasic() {
        assertTrue(DataTypeConvertUtil.isJavaBeanObject("java:" + Person.class.getName()));
        // Any java: class that is not a wrapper or String counts as a bean, interfaces such as Map
        // included, and the comparison ignores case.
        assertTrue(DataTypeConvertUtil.isJavaBeanObject("java:java.util.Map"));
        assertFalse(DataTypeConvertUtil.isJavaBeanObject("JAVA:java.lang.integer"));
        assertFalse(DataTypeConvertUtil.isJavaBeanObject("primitive:int"));
    }

    @Test
    public void scriptObjectsBecomeJavaCollectionsAndArrays() throws Exception {
        Context cx = Context.enter();
        try {
            // The object literal is in parentheses so that it is evaluated as an expression rather
            // than as a block.
            Object obj = cx.evaluateString(cx.initStandardObjects(), "({a: ['x', true], b: {c: 'd'}})", "t", 1, null);
            Map<?, ?> map = (Map<?, ?>) DataTypeConvertUtil.toOther(obj);
            assertEquals(Arrays.asList("x", true), map.get("a"));
            assertEquals("d", ((Map<?, ?>) map.get("b")).get("c"));

            Map<String, Object> target = new HashMap<String, Object>();
            // Each element goes through toString, so 'x' and true both end up in a String[].
            DataTypeConvertUtil.dataTypeConvert("l", null, map.get("a"), def("java:java.lang.String", true),
                    "java:java.lang.String", target);
            assertArrayEquals(new String[] {"x", "true"}, (String[]) target.get("l"));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void badConversionsThrow90003() {
        assertCode(() -> DataTypeConvertUtil.toInteger("abc"));
        assertCode(() -> DataTypeConvertUtil.toBoolean("yes"));
        assertCode(() -> DataTypeConvertUtil.toChar("ab"));
        // null cannot be stored into an int[], so the failure from Array.set comes back as 90003.
        assertCode(() -> convert(Arrays.asList(1, null), "primitive:int", true));
        // A plain string is neither an array nor a collection, so an array definition rejects it.
        assertCode(() -> convert("one", "primitive:int", true));
        // A missing class and a string that is not a Map both fail as 90003.
        assertCode(() -> convert("x", "java:com.x.Missing", false));
        assertCode(() -> convert("x", "java:" + Person.class.getName(), false));
    }

    @Test
    public void failedWritesStopTheScriptAndFailedReadsAreReported() {
        Map<String, VariableDefinition> defs = new HashMap<String, VariableDefinition>();
        defs.put("n", def("primitive:int", false));
        defs.put("s", def("primitive:int", true));
        // The empty name is reached in the script as context[''].
        defs.put("", def("primitive:int", true));
        Person person = new Person();
        Map<String, Object> input = new HashMap<String, Object>();
        input.put("p", person);
        input.put("n", 1);

        // Expected codes: 90003 for a bad conversion on write, 90002 for a bad bean property, and
        // 90004 for writing into an element of the empty-named array.
        assertEquals("DATA_TRANSFORMER_90003", failure("context.n = 'abc';", input, defs));
        assertEquals("DATA_TRANSFORMER_90002", failure("context.p.age = 'old';", input, defs));
        assertEquals("DATA_TRANSFORMER_90003", failure("context.s = [1]; context.s[0] = 'x';", input, defs));
        assertEquals("DATA_TRANSFORMER_90004", failure("context[''][0] = 1;", input, defs));
        // No failed write may leave a change behind: n stays 1, age stays 0, and s keeps the int[]
        // from its successful first assignment [1].
        assertEquals(1, input.get("n"));
        assertEquals(0, person.getAge());
        assertArrayEquals(new int[] {1}, (int[]) input.get("s"));

        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Standard error is captured because a failed read is only reported there, not thrown.
        System.setErr(new PrintStream(buf, true));
        try {
            // s holds one element, so reading s[3] is the failing read.
            new DataTransformer("e.js", "context.out = context.s[3];", input, defs).runJavaScript();
        } finally {
            System.setErr(err);
        }
        assertNull(input.get("out"));
        assertTrue(buf.toString().contains("DATA_TRANSFORMER_90001"));
    }

    /**
     * Returns the code of the DataTransformerException wrapped in the thrown WrappedException, or
     * null if the run completes.
     */
    private static String failure(String script, Map<String, Object> input, Map<String, VariableDefinition> defs) {
        try {
            new DataTransformer("e.js", script, input, defs).runJavaScript();
        } catch (WrappedException e) {
            return ((DataTransformerException) e.getWrappedException()).getCode();
        }
        return null;
    }

    interface Call {
        void run() throws DataTransformerException;
    }

    /**
     * Passes only when the call throws a DataTransformerException with code 90003; the
     * AssertionError from fail() is not caught here.
     */
    private static void assertCode(Call call) {
        try {
            call.run();
            fail();
        } catch (DataTransformerException e) {
            assertEquals("DATA_TRANSFORMER_90003", e.getCode());
        }
    }

    /**
     * Runs one conversion into a throwaway map, so only the exception it may throw matters.
     */
    private static void convert(Object value, String type, boolean array) throws DataTransformerException {
        DataTypeConvertUtil.dataTypeConvert("v", null, value, def(type, array), type, new HashMap<String, Object>());
    }

    private static VariableDefinition def(String type, boolean array) {
        VariableDefinition v = new VariableDefinition();
        v.setType(type);
        v.setArray(array);
        return v;
    }
}
