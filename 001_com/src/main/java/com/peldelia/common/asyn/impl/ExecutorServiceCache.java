package com.peldelia.common.asyn.impl;

import com.peldelia.ext.common.asyn.ConfigSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one pool shared by all asynchronous calls, sized by ConfigSettings.getThreadPoolCount().
 * Its threads are daemons, since nothing shuts the pool down.
 */
public class ExecutorServiceCache {

	private static ExecutorService executorService;

	public static synchronized ExecutorService getExecutorService() {
		if (executorService == null) {
			final AtomicInteger count = new AtomicInteger();
			executorService = Executors.newFixedThreadPool(ConfigSettings.getInstance().getThreadPoolCount(),
					new ThreadFactory() {
						public Thread newThread(Runnable r) {
							Thread thread = new Thread(r, "asyn-invoker-" + count.incrementAndGet());
							thread.setDaemon(true);
							return thread;
						}
					});
		}
		return executorService;
	}
}
