/*
 * Wraps a fixed thread pool in a semaphore, so execute blocks the caller once threads plus
 * queueSize tasks are running or waiting, instead of queueing without limit.
 */
package com.gartalix.commons.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 固定线程数的线程池,等待的任务达到queueSize时execute阻塞
 */
public class BlockThreadPool {

	private ExecutorService executor;

	/**
	 * 正在执行和等待执行的任务最多threads + queueSize个
	 */
	private Semaphore semaphore;

	public BlockThreadPool(int threads, int queueSize) {
		this.executor = Executors.newFixedThreadPool(threads);
		this.semaphore = new Semaphore(threads + queueSize);
	}

	public void execute(Runnable task) throws InterruptedException {
		// The permit is taken before submitting and released in the task's finally, so a task that
		// throws still frees its slot.
		this.semaphore.acquire();
		this.executor.execute(() -> {
			try {
				task.run();
			} finally {
				semaphore.release();
			}
		});
	}

	public void shutdown() {
		this.executor.shutdown();
	}
}
