/*
 * A latch whose count can also grow through addNum; every method synchronizes on the instance, and
 * await loops until countDown brings the count to zero or below.
 */
package com.gartalix.commons.concurrent;

/**
 * 计数可以增加的CountDownLatch,await等到计数回到0
 */
public class DynamicCountDownLatch {

	private int count;

	public DynamicCountDownLatch(int count) {
		this.count = count;
	}

	public synchronized void addNum(int num) {
		this.count += num;
	}

	public synchronized void countDown(int num) {
		this.count -= num;
		// Waiters wake at zero or below, so counting down past zero releases them too.
		if (this.count <= 0) {
			this.notifyAll();
		}
	}

	public synchronized void await() throws InterruptedException {
		while (this.count > 0) {
			this.wait();
		}
	}
}
