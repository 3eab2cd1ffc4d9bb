/*
 * Builds AsynMethodTemplate instances whose calls run through a ThreadAsynInvoker wrapping a
 * caller, which defaults to the LocalMethodCaller singleton.
 */
package com.allavan.common.asyn;

import com.allavan.system.method.IPortableCaller;
import com.peldelia.common.asyn.impl.ThreadAsynInvoker;
import com.peldelia.ext.system.method.LocalMethodCaller;

public class AsynMethodTemplateThreadFactory {

	public static AsynMethodTemplate createThreadAsynMethodTemplate() {
		return createThreadAsynMethodTemplate(LocalMethodCaller.getInstance());
	}

	public static AsynMethodTemplate createThreadAsynMethodTemplate(IPortableCaller caller) {
		return new AsynMethodTemplate(new ThreadAsynInvoker(caller));
	}
}
