/*
 * Keeps one eagerly created instance that wraps a cached thread pool. executeTask hands each
 * runnable to that pool, which reuses idle threads and otherwise starts new ones with no upper
 * limit on their number.
 */
package com.syvoto.treadmill;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	private ExecutorService service;

	private static final ThreadPoolManager manager = new ThreadPoolManager();

	private ThreadPoolManager() {
		int processors = Runtime.getRuntime().availableProcessors();
		service = Executors.newCachedThreadPool();
	}

	public static ThreadPoolManager getInstance() {
		return manager;
	}

	public void executeTask(Runnable runnable) {
		service.execute(runnable);
	}
}
