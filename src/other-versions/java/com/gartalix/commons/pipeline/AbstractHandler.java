/*
 * Holds the next and previous links of a handler chain; setNext sets both directions at once.
 */
package com.gartalix.commons.pipeline;

public abstract class AbstractHandler implements Handler {

	protected Handler next;

	protected Handler previous;

	@Override
	public void setNext(Handler handler) {
		this.next = handler;
		handler.setPrevious(this);
	}

	@Override
	public void setPrevious(Handler handler) {
		this.previous = handler;
	}

	@Override
	public Handler next() {
		return this.next;
	}
	
	
}
