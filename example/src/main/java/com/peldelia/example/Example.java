/*
 * Runs three steps in sequence and prints each result to standard output. The order map serves as
 * both script input and output, so the computed total is read back from it. The asynchronous call
 * reports its result twice, once through the callback and once through a blocking wait on the
 * returned handler. The plug-in file must be loaded before the registry lookup that follows.
 */
package com.peldelia.example;

import com.allavan.common.asyn.AsynMethodTemplateThreadFactory;
import com.allavan.common.asyn.IAsynCallback;
import com.allavan.common.asyn.IAsynHandler;
import com.allavan.system.method.IPortableResult;
import com.peldelia.components.framework.extensionpoint.IConfigurationElement;
import com.peldelia.components.framework.extensionpoint.IExtensionPoint;
import com.peldelia.components.framework.extensionpoint.IExtensionPointConfigManager;
import com.peldelia.components.framework.extensionpoint.IExtensionRegistryFactory;
import com.peldelia.components.scriptengine.DataTransformer;
import com.peldelia.components.scriptengine.model.VariableDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of each main entry: a transformation script over a map, an asynchronous call with its
 * callback, and an extension point read from a plug-in file.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Map<String, VariableDefinition> outputs = new HashMap<String, VariableDefinition>();
		VariableDefinition total = new VariableDefinition();
		total.setName("total");
		total.setType("primitive:int");
		outputs.put("total", total);
		Map<String, Object> order = new HashMap<String, Object>();
		// The price string "12" times 3 gives 36. The primitive:int definition makes the stored
		// total an int, so the printed class shows the converted type, not a script number.
		order.put("price", "12");
		order.put("quantity", 3);
		new DataTransformer("example.js", "context.total = context.price * context.quantity;", order, outputs)
				.runJavaScript();
		System.out.println("script: total = " + order.get("total") + " (" + order.get("total").getClass().getName() + ")");

		// The class and method are named as strings and the arguments are passed boxed. The
		// callback receives either the value or a throwable.
		IAsynHandler handler = AsynMethodTemplateThreadFactory.createThreadAsynMethodTemplate().callMethod(
				"java.lang.Math", "max", new Object[] { 7, 9 }, new IAsynCallback() {
					public void doCallBack(Object value, Throwable e) {
						System.out.println("async callback: " + value + (e == null ? "" : " " + e));
					}
				});
		// getObject waits up to 5000 for the result. The cast to IPortableResult is needed to
		// unwrap it with value().
		System.out.println("async result: " + ((IPortableResult<?>) handler.getObject(5000)).value());

		IExtensionPointConfigManager.INSTANCE.loadExtensionPoint("example-plugin.xml");
		IExtensionPoint point = IExtensionRegistryFactory.INSTANCE.getExtensionRegistry().getExtensionPoint(".greeters");
		// For each configuration element, this prints its name, its "name" attribute and its
		// value.
		for (IConfigurationElement element : point.getConfigurationElements()) {
			System.out.println("extension point " + point.getSimpleIdentifier() + ": " + element.getName() + " "
					+ element.getAttribute("name") + " says " + element.getValue());
		}
	}
}
