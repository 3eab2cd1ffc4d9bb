/*
 * Tests how VariableManager maps variables to type strings. Variables created from Java classes
 * become java: types keyed by an xpath made from their name. Data-object-category variables become
 * sdo: types, with [] added when they are arrays. A variable with no category is refused. The
 * nested Typed interface gives a data object class whose TYPE and QNAME constants change the
 * result.
 */
package com.peldelia.components.rest.utils;

import static org.junit.Assert.assertEquals;

import com.peldelia.components.rest.model.IVariable;
import com.peldelia.components.rest.model.Variable;

import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

public class VariableManagerTest {

	/** A data object interface whose TYPE names its instance class and QNAME its SDO type. */
	public interface Typed extends DataObject {
		String QNAME = "{urn:q}Q";
		/**
		 * A proxy Type that answers getInstanceClass with StringBuilder and null for every other
		 * method, so java:java.lang.StringBuilder in the expected mapping can only come from this
		 * TYPE.
		 */
		Type TYPE = (Type) Proxy.newProxyInstance(Typed.class.getClassLoader(), new Class[]{Type.class},
				(proxy, method, args) -> "getInstanceClass".equals(method.getName()) ? StringBuilder.class : null);
	}

	/**
	 * Builds a data-object-category variable from an SDO type name and an array flag, instead of
	 * deriving it from a Java class as createIVariable does.
	 */
	private static Variable sdo(String name, String type, boolean array) {
		Variable var = new Variable();
		var.setName(name);
		var.setCategory(IVariable.CATEGORY_DATAOBJECT);
		var.setDataObjectType(type);
		var.setArray(array);
		return var;
	}

	@Test
	public void typeMappingsOfServerVariables() {
		IVariable[] vars = {VariableManager.createIVariable("n", int.class),
				VariableManager.createIVariable("nums", int[].class),
				VariableManager.createIVariable("/order/id", Long.class),
				VariableManager.createIVariable("list", List.class),
				VariableManager.createIVariable("d", DataObject.class),
				VariableManager.createIVariable("t", Typed.class),
				VariableManager.createIVariable("ts", Typed[].class),
				sdo("p", "{urn:t}P", true)};
		// The TreeMap fixes the key order. A name already starting with a slash, /order/id, gets
		// no second slash. The array flag on p adds [] to its sdo type.
		assertEquals("{xpath:/d=java:commonj.sdo.DataObject, xpath:/list=java:java.util.List, xpath:/n=java:int,"
				+ " xpath:/nums=java:int[], xpath:/order/id=java:java.lang.Long, xpath:/p=sdo:{urn:t}P[],"
				+ " xpath:/t=java:java.lang.StringBuilder, xpath:/ts=java:java.lang.StringBuilder[]}",
				new TreeMap<String, String>(VariableManager.getTypeMapping(vars)).toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownCategoryIsRefused() {
		// A bare Variable has no category set, and getTypeMapping must reject it with
		// IllegalArgumentException.
		Variable var = new Variable();
		var.setName("x");
		VariableManager.getTypeMapping(new IVariable[]{var});
	}

	@Test
	public void createdTypesOfVariables() {
		assertEquals("java:int[]", VariableManager.createType(VariableManager.createIVariable("a", int[].class)).toString());
		assertEquals("sdo:{urn:t}P", VariableManager.createType(sdo("p", "{urn:t}P", false)).toString());
		Variable typed = sdo("t", "{urn:t}P", true);
		typed.setTypeClass(Typed.class);
		// Once the type class is set, its QNAME constant replaces the declared {urn:t}P, and the
		// array flag still adds [].
		assertEquals("sdo:{urn:q}Q[]", VariableManager.createType(typed).toString());
	}
}
