/*
 * Chains handlers behind a built-in head: push and end enter at the head, and each handler
 * forwards to its next. pip appends at the tail and gives AbstractHandler instances this pipeline,
 * through which they report failures with exceptionOccurr. The first reported failure is thrown by
 * push or end, both before and after the call, and close closes handlers from head to tail.
 */
package com.gartalix.commons.pipeline;

import java.util.concurrent.atomic.AtomicReference;

public class Pipeline implements AutoCloseable{
	
	private Handler head;
	
	private Handler tail;
	
	/**
	 * 处理器报告的第一个异常,由下一次push或end抛出
	 */
	private AtomicReference<RuntimeException> exception = new AtomicReference<>(null);
	
	
	public Pipeline() {
		final HeadHandler headHandler = new HeadHandler();
		headHandler.setExecutePipeline(this);
		this.head = headHandler;
		this.tail = headHandler;
	}
	
	/**
	 * Returns this so calls chain: new Pipeline().pip(a).pip(b) sends data from the head to a,
	 * then to b.
	 */
	public Pipeline pip(Handler handler) {
		if(handler instanceof AbstractHandler) {
			((AbstractHandler)handler).setExecutePipeline(this);
		}
		this.tail.setNext(handler);
		this.tail = handler;
		return this;
	}
	
	public void end() throws Exception {
		this.throwIfOccurred();
		this.head.end();
		// Also throws a failure reported while the call ran, even if the call itself returned
		// normally.
		this.throwIfOccurred();
	}
	
	public <T> void push(T data) throws Exception {
		this.throwIfOccurred();
		this.head.pushData(data);
		this.throwIfOccurred();
	}
	
	/**
	 * Keeps only the first exception; later ones are dropped.
	 */
	public void exceptionOccurr(RuntimeException e) {
		this.exception.compareAndSet(null, e);
	}
	
	private void throwIfOccurred() {
		RuntimeException e = this.exception.get();
		if(e != null) {
			throw e;
		}
	}
	
	
	
	/**
	 * Pass-through first handler, so pip always has a tail to attach to.
	 */
	final class HeadHandler extends AbstractHandler implements Handler{

		@Override
		public <T> void pushData(T data) throws Exception{
			if(this.next!=null) {
				this.next.pushData(data);
			}
		}

		@Override
		public void end() throws Exception {
			if(this.next!=null) {
				this.next.end();
			};
		}

		@Override
		public void close() throws Exception {
			
		}
		
	}

	@Override
	public void close() throws Exception {
		// The walk stops after the handler with no next; a close that throws ends it early.
		Handler handler = this.head;
		do {
			handler.close();
			if(handler.next()==null) {
				return ;
			};
			handler = handler.next();
		}while(true);
	}

}
