package com.gartalix.commons.pipeline;

public class Pipeline implements AutoCloseable{
	
	private Handler head;
	
	private Handler tail;
	
	
	
	public Pipeline() {
		// The head is a pass-through start, so push and end work even with no handlers added.
		final HeadHandler headHandler = new HeadHandler();
		this.head = headHandler;
		this.tail = headHandler;
	}
	
	/**
	 * Appends after the current tail; handlers run in the order they were added.
	 */
	public Pipeline pip(Handler handler) {
		this.tail.setNext(handler);
		this.tail = handler;
		return this;
	}
	
	public void end() throws Exception {
		this.head.end();
	}
	
	public <T> void push(T data) throws Exception {
		this.head.pushData(data);
	}
	
	
	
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
		Handler handler = this.head;
		// Closes every handler from the head onward. A close that throws stops the walk.
		do {
			handler.close();
			if(handler.next()==null) {
				return ;
			};
			handler = handler.next();
		}while(true);
	}

}
