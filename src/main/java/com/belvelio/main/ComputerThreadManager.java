/*
 * Process-wide singleton that runs submitted tasks on a cached pool of daemon threads named
 * CPU-Thread-0, CPU-Thread-1 and so on, so they never keep the JVM alive.
 */
package com.belvelio.main;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ComputerThreadManager {
	public static final ComputerThreadManager instance = new ComputerThreadManager();

	private ExecutorService pool;

	private ComputerThreadManager() {
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			private int count = 0;

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "CPU-Thread-" + (count++));
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void submit(Runnable task) {
		// After shutdown, tasks are dropped without error; shutdownNow interrupts running tasks
		// and the pool is never recreated.
		if (pool != null && !pool.isShutdown()) {
			pool.submit(task);
		}
	}

	public void shutdown() {
		if (pool != null) {
			pool.shutdownNow();
		}
	}
}
