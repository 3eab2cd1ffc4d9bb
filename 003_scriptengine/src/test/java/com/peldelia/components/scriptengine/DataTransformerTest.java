/*
 * Tests run scripts through DataTransformer with an input map and output variable definitions,
 * then read the results back from that same map. The first test checks reads from SDO data
 * objects, Java beans and plain values, and checks that writes are converted to each declared
 * output type. The second test checks that the compiled script is cached under its URL and
 * replaced when the source changes. Person, Upper and Mappers supply the bean and the mapper
 * object the script uses.
 */
package com.peldelia.components.scriptengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.peldelia.components.scriptengine.cache.ScriptCache;
import com.peldelia.components.scriptengine.model.VariableDefinition;

import commonj.sdo.DataObject;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.XSDHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mozilla.javascript.Script;

/**
 * A caller runs a transformation script through DataTransformer.
 */
public class DataTransformerTest {

    /** A caller's bean. */
    public static class Person {
        private String name;
        private int age;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
    }

    /** A caller's mapper provider, registered in META-INF/services. */
    public static class Mappers implements IServiceInvoke {
        /**
         * The key "upper" is the name the script calls as upper.of(...).
         */
        public Map<String, Object> getMapper() {
            return Collections.<String, Object>singletonMap("upper", new Upper());
        }
    }

    public static class Upper {
        public String of(String s) { return s.toUpperCase(); }
    }

    /**
     * Type strings take a "primitive:" or "java:" prefix. The array flag asks for an array of that
     * type. The definition is stored under its own name.
     */
    static VariableDefinition def(Map<String, VariableDefinition> defs, String name, String type, boolean array) {
        VariableDefinition v = new VariableDefinition();
        v.setName(name);
        v.setType(type);
        v.setArray(array);
        defs.put(name, v);
        return v;
    }

    /**
     * The input map is returned because outputs are written back into it.
     */
    static Map<String, Object> run(String url, String script, Map<String, Object> input, Map<String, VariableDefinition> defs) {
        new DataTransformer(url, script, input, defs).runJavaScript();
        return input;
    }

    @Test
    public void scriptReadsContextAndWritesTypedOutputs() {
        // The Order type defines "lines" as unbounded, so it holds a list of Line objects.
        XSDHelper.INSTANCE.define("<schema xmlns='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t' xmlns:t='urn:t'>"
                + "<complexType name='Order'><sequence><element name='customer' type='string'/>"
                + "<element name='lines' type='t:Line' maxOccurs='unbounded'/></sequence></complexType>"
                + "<complexType name='Line'><sequence><element name='sku' type='string'/></sequence></complexType></schema>");
        DataObject order = DataFactory.INSTANCE.create("urn:t", "Order");
        order.setString("customer", "ann");
        // Each createDataObject call on the many-valued "lines" adds one more entry, giving two
        // lines.
        order.createDataObject("lines").setString("sku", "a");
        order.createDataObject("lines").setString("sku", "b");
        Person person = new Person();
        person.setName("bob");

        Map<String, VariableDefinition> defs = new HashMap<String, VariableDefinition>();
        def(defs, "count", "primitive:int", false);
        def(defs, "lineCount", "primitive:int", false);
        def(defs, "label", "java:java.lang.String", false);
        def(defs, "buyer", "java:" + Person.class.getName(), false);
        def(defs, "scores", "primitive:int", true);
        Map<String, Object> input = new HashMap<String, Object>();
        input.put("order", order);
        input.put("person", person);
        // "n" is a string. The script's "4" * 10 + 1 gives 41, and the int definition of count
        // makes that the Integer 41.
        input.put("n", "4");
        // This Order never has customer set, so the script's null check stores true in noCustomer.
        input.put("blank", DataFactory.INSTANCE.create("urn:t", "Order"));

        DataTransformer dt = new DataTransformer("transform.js",
                "context.count = context.n * 10 + 1;"
                + "context.label = upper.of(context.order.customer) + prefix;"
                + "context.person.age = '33';"
                + "context.order.customer = 'carl';"
                + "context.lineCount = context.order.lines.size();"
                + "context.buyer = {name: context.person.name, age: '7'};"
                + "context.scores = [1, '2', 3];"
                + "context.scores[1] = '20';"
                + "context.noCustomer = context.blank.customer == null;",
                input, defs);
        // The extra mapping makes prefix a script global: "ann" is upper-cased to "ANN", then "-x"
        // is appended.
        dt.addTypeMapping(Collections.<String, Object>singletonMap("prefix", "-x"));
        dt.runJavaScript();

        assertEquals(41, input.get("count"));
        assertEquals("ANN-x", input.get("label"));
        // The script assigned the string '33' to the bean property, and it arrives as the int 33.
        assertEquals(33, person.getAge());
        assertEquals("carl", order.getString("customer"));
        assertEquals(2, input.get("lineCount"));
        // Calling size() from the script only reads the list, so it still has two entries.
        assertEquals(2, order.getList("lines").size());
        Person buyer = (Person) input.get("buyer");
        assertEquals("bob", buyer.getName());
        // The object literal was turned into a Person, with its age converted from '7' to 7.
        assertEquals(7, buyer.getAge());
        // The later write scores[1] = '20' still lands in the converted int[], giving {1, 20, 3}.
        assertArrayEquals(new int[] {1, 20, 3}, (int[]) input.get("scores"));
        assertEquals(true, input.get("noCustomer"));
    }

    @Test
    public void compiledScriptIsCachedByNameAndSource() {
        Map<String, VariableDefinition> defs = new HashMap<String, VariableDefinition>();
        def(defs, "a", "primitive:int", false);
        run("cache.js", "context.a = 1;", new HashMap<String, Object>(), defs);
        // Cache entries are looked up by the script URL.
        Script first = ScriptCache.getInstanse().getElement("cache.js").getScript();
        Map<String, Object> out = run("cache.js", "context.a = 1;", new HashMap<String, Object>(), defs);
        // The same URL and identical source reuse the same compiled Script instance.
        assertSame(first, ScriptCache.getInstanse().getElement("cache.js").getScript());
        assertEquals(1, out.get("a"));
        out = run("cache.js", "context.a = 2;", new HashMap<String, Object>(), defs);
        // The same URL with changed source replaces the cached Script, and the new code's output,
        // 2, is what is seen.
        assertNotSame(first, ScriptCache.getInstanse().getElement("cache.js").getScript());
        assertEquals(2, out.get("a"));
    }
}
