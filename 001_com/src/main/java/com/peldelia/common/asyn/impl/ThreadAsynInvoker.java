/*
 * Runs a portable call on a shared thread pool and returns a handler for waiting or cancelling.
 * When marshalling is on, the arguments are serialized on the calling thread and rebuilt on the
 * worker, so the worker works on a copy taken at submit time. The worker sets the data context
 * from the input's property and runs the caller. It then stores the result in the handler, hands
 * value and error to the callback, and finally resets the data context.
 */
package com.peldelia.common.asyn.impl;

import com.allavan.common.asyn.IAsynCallback;
import com.allavan.common.asyn.IAsynHandler;
import com.allavan.common.asyn.IAsynInvoker;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.logging.Logger;
import com.allavan.system.method.IPortableCaller;
import com.allavan.system.method.IPortableInput;
import com.allavan.system.method.IPortableResult;
import com.allavan.system.utility.ClassUtil;
import com.peldelia.ext.common.asyn.ConfigSettings;
import com.peldelia.ext.common.asyn.IMarshaller;

import java.util.concurrent.Future;

public class ThreadAsynInvoker implements IAsynInvoker{
	
	private static Logger log = TraceLoggerFactory.getLogger(ThreadAsynInvoker.class) ;

	private final IPortableCaller _caller;

	private final IMarshaller marshaller;

	/**
	 * Marshalling is decided once per invoker from the configuration. When it is off, the
	 * marshaller stays null and arguments pass through untouched. When it is on, the configured
	 * class is loaded by name with this class's loader, and a load failure is only logged.
	 */
	public ThreadAsynInvoker(IPortableCaller caller) {
		_caller = caller;
		boolean isMarshaller = ConfigSettings.getInstance().isMarshall();
		if (!isMarshaller) {
			this.marshaller = null;
		} else {
			String marshalerImpl = ConfigSettings.getInstance().getMarshalerImpl();
			IMarshaller marshallerObj = null;
			if (marshalerImpl != null && marshalerImpl.trim().length() > 0) {
				try {
					marshallerObj = (IMarshaller) ThreadAsynInvoker.class.getClassLoader().loadClass(marshalerImpl).newInstance();
				} catch (Throwable e) {
					log.error("marshalerImpl load error:" + marshalerImpl, e);
				}
			}
			// fall back to JDK serialization when no usable marshaller is configured
			if (marshallerObj == null) {
				marshallerObj = new JdkMarshaller();
			}
			this.marshaller = marshallerObj;
		}

	}

	public static final String MDBAsynHelper_MUO_DATA_CONTEXT = "MUO_DATA_CONTEXT";

	public IAsynHandler call(final IPortableInput input, IAsynCallback callback) {

		// A missing callback becomes the null-object callback, so the worker can call it without a
		// null check.
		final IAsynCallback _callback = (callback != null) ? callback : IAsynCallback.NullAsynCallback.INSTANCE;

		final ThreadAsynHandler handler = new ThreadAsynHandler();
		
		Object[] args = input.getArguments();
		// Null arguments become an empty array, so with marshalling the worker restores an empty
		// array rather than null.
		if(args == null){
			args = new Object[0];
		}

		final Object marshallArgs;
		if (marshaller == null) {
			marshallArgs = null;
		} else {
			try {
				marshallArgs = marshaller.marshal(args);
			} catch (Throwable e) {
				log.error("thread asyn invoke occur error!", e);
				throw new RuntimeException(e);
			}
			// Clearing the input's arguments leaves the worker only the marshalled copy. A marshal
			// failure throws here, before anything is submitted.
			input.setArguments(null);
		}
		Future<?> future = ExecutorServiceCache.getExecutorService().submit(new Runnable() {
			
			@SuppressWarnings("unchecked")
			public void run() {

				IPortableResult<?> result = null;
				Throwable e = null;
				Object value = null;
				Object dataContextService = null;

				// MUO context, resolved reflectively
				try {
					dataContextService = ClassUtil
							.invokeMethod("com.allavan.data.datacontext.DataContextService",
									"current", null);

					Object[] args = new Object[] { input
							.getProperty(MDBAsynHelper_MUO_DATA_CONTEXT) };
					ClassUtil.invokeMethod(dataContextService,
							"setMUODataContext", args);
				} catch (Throwable e1) {
					log.warn(e1);
				}

				try {
					if (marshaller != null) {
						Object[] args = (Object[]) marshaller.unmarshal(marshallArgs);
						input.setArguments(args);
					}
					result = _caller.call(input);
				} catch (Throwable t) {
					e = t;
					log.warn("Thread asyn call occur error!", t);
				} finally {
					handler.setResult(result);
					// An exception carried by the result replaces any caught one, and the callback
					// receives the result's value.
					if (result != null) {
						value = result.value();
						e = result.getException();
						if(e != null){
							log.error("Error in ThreadAsynInvoker.call()", e);
						}
					}
					try {
						_callback.doCallBack(value, e);
					} catch (Throwable ignore) {
						log.warn("Thread asyn call back occur error!", ignore);
					}

					// reset
					try {
						if (dataContextService != null) {
							ClassUtil
									.invokeMethod(dataContextService, "reset",
											null);
						}
					} catch (Throwable e1) {
						log.error(e1);
					}
				}
			}
		});
		handler.setFuture(future);
		return handler;
	}
}
